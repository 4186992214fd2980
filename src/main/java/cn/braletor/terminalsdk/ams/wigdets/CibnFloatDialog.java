package cn.braletor.terminalsdk.ams.wigdets;

import android.app.Dialog;
import android.content.Context;

import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

/**
 * Dialog that carries the show time, level and result, set right after show(). level stays -1
 * until then.
 */
public class CibnFloatDialog extends Dialog {

	protected long time;
	protected int level = -1;
	protected AmsAuthResultBean amsAuthResultBean;
	private Context context;

	public CibnFloatDialog(Context context){
		// application dialog theme resource
		super(context,2132148495);
		this.context = context;
		
	}
	
	public CibnFloatDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
}
