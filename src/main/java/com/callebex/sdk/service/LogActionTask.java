/*
 * Records one action as a new LogAction row and then tries to upload the stored log rows as one
 * batch. The row is stamped with the current time, the current key's otaId and the CallSource
 * name. If no row is already in progress, every stored row is marked SYNC_IN_PROGRESS and sent
 * with a SendLogActionsCallback. On success that callback deletes in-progress rows through
 * ClearSyncedLogsTask, and on failure it marks the batch NEW again.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.request.SdkLogRequest;
import com.callebex.sdk.core.converter.ModelListConverter;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.sync.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

final class LogActionTask implements Runnable {
    public final CalleBexService service;
    private String origin;
    private CalleBexService.CallSource actionType;
    private String targetId;
    private String targetType;
    private String detail;
    private boolean success;

    public LogActionTask(CalleBexService service, String origin, CalleBexService.CallSource source, String targetId, String targetType, String detail, boolean success) {
        this.service = service;
        this.origin = origin;
        this.actionType = source;
        this.targetId = targetId;
        this.targetType = targetType;
        this.detail = detail;
        this.success = success;
    }

    @Override
    public final void run() {
        try {
            CalleBexService.assertDbThread(this.service);
            List execute;
            String str = this.origin;
            // The key id is the current key's otaId when the task runs, not when it was created,
            // or null when no key is current.
            Long otaId = CalleBexService.getCurrentKey(this.service) == null ? null : CalleBexService.getCurrentKey(this.service).getOtaId();
            // The enum constant's name is what gets stored, so renaming a CallSource constant
            // changes logged values.
            String name = this.actionType.name();
            String str2 = this.targetId;
            String str3 = this.targetType;
            String str4 = this.detail;
            Boolean valueOf = Boolean.valueOf(this.success);
            LogAction logAction = new LogAction();
            logAction.setSyncState(SyncState.NEW);
            // Milliseconds since the epoch, taken from Joda DateTime at run time.
            logAction.setTimestamp(new DateTime().getMillis());
            logAction.setOrigin(str);
            logAction.setKeyId(otaId);
            logAction.setActionType(name);
            logAction.setTargetId(str2);
            logAction.setTargetType(str3);
            logAction.setDetail(str4);
            logAction.setSuccess(valueOf);
            // The row is saved before the scan below, so it is part of the batch this same run may
            // send.
            logAction.save();
            CalleBexService.assertDbThread(this.service);
            List execute2 = new Select().from(LogAction.class).execute();
            // Collects the rows for the batch. For example, rows A and B in NEW plus C in progress
            // make execute null, so nothing is sent; A and B alone produce a two-row batch.
            ArrayList arrayList = new ArrayList();
            Iterator it = execute2.iterator();
            // Nothing is sent while an earlier batch is still being synced
            execute = arrayList;
            while (it.hasNext()) {
                LogAction logAction2 = (LogAction) it.next();
                if (logAction2.getSyncState() == SyncState.SYNC_IN_PROGRESS) {
                    execute = null;
                    break;
                }
                arrayList.add(logAction2);
            }
            if (execute != null && !execute.isEmpty()) {
                SdkLogRequest sdkLogRequest = new SdkLogRequest();
                sdkLogRequest.setActions(ModelListConverter.convertLogActions(execute));
                CalleBexService.assertDbThread(this.service);
                // Marking before the request means a later LogActionTask running before the
                // response sees in-progress rows and sends nothing, so no row goes out twice.
                LogActionRepository.markSyncState(execute, SyncState.SYNC_IN_PROGRESS);
                // The callback keeps this exact list, so a failure can reset just these rows.
                CalleBexService.getApi(this.service).sendLogActions(sdkLogRequest, new SendLogActionsCallback(this, execute));
            }
        } catch (Exception e) {
        }
    }
}
