/*
 * Event object whose constructor takes a User but stores nothing from it.
 */
package com.briraren.app.core.bus.event;

import com.briraren.app.core.model.server.User;

public class UserUpdateEvent {
    public UserUpdateEvent(User user) {}
}
