/*
 * Each method passes its second argument unchanged to one setter on an Android notification,
 * remote-input or shortcut builder, changing that builder in place. None of them checks the
 * platform API level, so a caller must only use one where its setter exists.
 */
package web;

import android.app.Notification;
import android.app.Person;
import android.app.RemoteInput;
import android.content.pm.ShortcutInfo;

public abstract class NotificationBuilderCompat {
    public static void applyContextual(Notification.Action.Builder b, boolean v) {
        b.setContextual(v);
    }

    public static void applyBubbleMetadata(Notification.Builder b, Notification.BubbleMetadata v) {
        b.setBubbleMetadata(v);
    }

    public static void applyAllowGeneratedActions(Notification.Builder b, boolean v) {
        b.setAllowSystemGeneratedContextualActions(v);
    }

    public static void applyEditChoices(RemoteInput.Builder b, int v) {
        b.setEditChoicesBeforeSending(v);
    }

    public static void applyLongLived(ShortcutInfo.Builder b, boolean v) {
        b.setLongLived(v);
    }

    public static void applyPersons(ShortcutInfo.Builder b, Person[] v) {
        b.setPersons(v);
    }
}
