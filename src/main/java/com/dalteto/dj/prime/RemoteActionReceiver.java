/*
 * Turns the notification's button broadcasts into ServiceCommands and starts PlayServiceLite with
 * each one, passing only a CommandHolder token in the Intent. onReceive keeps the context so
 * startServiceWith can build and start the service Intent.
 */
package com.dalteto.dj.prime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * RemoteActionReceiver
 * Acknowledges Custom Actions from NotificationManager
 * PlayServiceLite will be able to read the actions
 */
public class RemoteActionReceiver extends BroadcastReceiver {

    /**
     * Each action maps to the same-named ServiceCommand below, sent with no payload.
     */
    public static final String ACTION_PREVIOUS = "com.mips.harmony.action.PREVIOUS";
    public static final String ACTION_PLAY = "com.mips.harmony.action.PLAY";
    public static final String ACTION_NEXT = "com.mips.harmony.action.NEXT";
    public static final String ACTION_PAUSE = "com.mips.harmony.action.PAUSE";

    private Intent intent;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.intent = intent;
        this.context = context;
        interpretAction(intent.getAction());
    }

    private void interpretAction(String action) {
        // Switching on a null action throws NullPointerException; any other unknown action falls
        // to the empty default and is ignored.
        switch (action) {
            case ACTION_PLAY: {
                startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_PLAY, null));
                break;
            }
            case ACTION_PAUSE: {
                startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_PAUSE, null));
                break;
            }
            case ACTION_NEXT: {
                startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_NEXT, null));
                break;
            }
            case ACTION_PREVIOUS: {
                startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_PREVIOUS, null));
                break;
            }
            default: {
            }
        }
    }

    private void startServiceWith(ServiceCommand command) {
        Intent service = getPlayServiceIntent();
        // The command stays in CommandHolder and only its token rides in the Intent; the service
        // removes it when it reads it, so each token works once.
        service.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID,
                CommandHolder.getInstance().requestToken(command));
        context.startService(service);
    }

    private Intent getPlayServiceIntent() {
        return new Intent(context, PlayServiceLite.class);
    }

}
