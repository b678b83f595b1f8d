package com.solraria.kaas.library.push;

/**
 * {@link PushMessage} comes from {@link KAASFirebaseMessagingService}
 */
public class PushMessage {

    /**
     * Null on an instance built with the constructor until setMessageAction is called.
     * createForSynchronisation always sets it.
     */
    private PushAction messageAction;

    /**
     * Supported message only for synchronisation
     *
     * @return {@link PushMessage}
     */
    public static PushMessage createForSynchronisation() {
        PushMessage message = new PushMessage();
        message.setMessageAction(PushAction.SYNCHRONISATION);
        return message;
    }

    public PushAction getMessageAction() {
        return messageAction;
    }

    public void setMessageAction(PushAction messageAction) {
        this.messageAction = messageAction;
    }
}
