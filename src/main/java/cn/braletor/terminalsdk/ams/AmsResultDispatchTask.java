/*
 * Carries a result bean to AmsClient.toSendSuccessMessage once judgeLevel's main-handler post
 * runs, so the listener is called after the level handling finishes.
 */
package cn.braletor.terminalsdk.ams;

import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

/**
 * @Description AmsResultDispatchTask
 */
final class AmsResultDispatchTask implements Runnable {

    final AmsClient client;
    final AmsAuthResultBean bean;

    public AmsResultDispatchTask(AmsClient client, AmsAuthResultBean bean) {
        this.client = client;
        this.bean = bean;
    }

    @Override
    public final void run() {
        client.toSendSuccessMessage(bean);
    }
}
