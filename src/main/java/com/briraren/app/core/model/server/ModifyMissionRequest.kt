/*
 * Carries only the id of a mission request.
 */
package com.briraren.app.core.model.server

class ModifyMissionRequest(
    private val missionrequest_id: String
)
