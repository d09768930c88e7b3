package com.prirara.nE2Link;

import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJob;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;

import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoDiscoverExtension is an extension that submits discover and recipe executor jobs
 * to the station job service.
 */
@NiagaraType
@NiagaraActions
({
        // Both actions return the ord of the submitted job, or null when no job service is
        // running.
        @NiagaraAction(name  = "submitDiscoverJob", parameterType = "BNanoDiscoverJobParam", defaultValue = "new BNanoDiscoverJobParam()", returnType = "BOrd"),
        @NiagaraAction(name = "submitRecipeExecutorJob", parameterType = "BNanoRecipeExecutorJobParam", defaultValue = "new BNanoRecipeExecutorJobParam()", returnType = "BOrd")
})
public class BNanoDiscoverExtension
        extends BNanoExtension
{
    //region Types
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@ $nE2Link.BNanoDiscoverExtension(2979906276)1.0$ @*/

////////////////////////////////////////////////////////////////
// Action "submitDiscoverJob"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code submitDiscoverJob} action.
     * @see #submitDiscoverJob(BNanoDiscoverJobParam parameter)
     */
    public static final Action submitDiscoverJob = newAction(0, new BNanoDiscoverJobParam(), null);

    /**
     * Invoke the {@code submitDiscoverJob} action.
     * @see #submitDiscoverJob
     */
    public BOrd submitDiscoverJob(BNanoDiscoverJobParam parameter) { return (BOrd)invoke(submitDiscoverJob, parameter, null); }

////////////////////////////////////////////////////////////////
// Action "submitRecipeExecutorJob"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code submitRecipeExecutorJob} action.
     * @see #submitRecipeExecutorJob(BNanoRecipeExecutorJobParam )
     */
    public static final Action submitRecipeExecutorJob = newAction(0, new BNanoRecipeExecutorJobParam(), null);

    /**
     * Invoke the {@code submitRecipeExecutorJob} action.
     * @see #submitRecipeExecutorJob
     */
    public BOrd submitRecipeExecutorJob(BNanoRecipeExecutorJobParam  parameter) { return (BOrd)invoke(submitRecipeExecutorJob, parameter, null); }

//endregion

//region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoDiscoverExtension.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


//endregion
    public BOrd doSubmitDiscoverJob(BNanoDiscoverJobParam param, Context context) {
        // Returns null without submitting anything if the station has no job service.
        BJobService jobService = Sys.getService(BJobService.TYPE);
        if (jobService == null) {
            return null;
        }
        BNanoDiscoverJob job = new BNanoDiscoverJob(param);
        // The job is submitted in the caller's context; the returned ord lets the caller track the
        // job.
        return jobService.submit(job, context); //returns ord
    }
    public BOrd doSubmitRecipeExecutorJob(BNanoRecipeExecutorJobParam param, Context context) {
        // Same as the discover job: a null result means no job service was found.
        BJobService jobService = Sys.getService(BJobService.TYPE);
        if (jobService == null) {
            return null;
        }
        BNanoRecipeExecutorJob job = new BNanoRecipeExecutorJob(param);
        return jobService.submit(job, context); //returns ord
    }

//endregion

}
