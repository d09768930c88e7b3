/*
 * Callback that receives a job, the changed property, its new value and a context.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.job.BJob;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public interface IJobProgressTracker {
   
   public void job_changed( BJob job, Property slot, BValue value, Context cx );


}
