/*
 * A full-screen dialog that carries the error window's bookkeeping: the show time used to match
 * dismissals, the level that decides click and back handling, and the result kept for rebuilding.
 * Builder creates it over an activity with the view filling the screen; callers then show it and
 * set these fields.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

public class CibnFloatDialog extends Dialog {

	protected long time;
	/**
	 * Stays at -1 until showFloatDialog sets the result's level.
	 */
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

	/**
	 * Builds the window over an activity: the view fills the screen, and a touch outside does not
	 * close it.
	 */
	public static class Builder {
		private final Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public CibnFloatDialog create(View view) {
			CibnFloatDialog dialog = new CibnFloatDialog(activity);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(false);
			// Setting the window layout as well makes the dialog window itself, not just its
			// content, match the screen.
			Window window = dialog.getWindow();
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
			return dialog;
		}
	}
}
