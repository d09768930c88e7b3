/*
 * Forwards property changes on a single job to an IJobProgressTracker. The constructor subscribes
 * the instance to the job. Each event with id 0 is then handed to the tracker together with the
 * context captured at construction.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;

public class JobChangedSubscriber extends Subscriber 
{
   
   public JobChangedSubscriber( IJobProgressTracker client, BJob job, Context cx) 
   { 
      this.client = client;
      this.job = job;
      this.context = cx;
      // Events can start arriving as soon as this call returns.
      this.subscribe( job );              // Self subscribe to the job
   }

   @Override
   public void event( BComponentEvent e ) {

      if ( e.getId() != 0 )                                 // Only property-changed events are passed on
        return;

      // The cast relies on events coming from the subscribed job. A source that is not a BJob
      // would throw ClassCastException.
      final BComponent source = e.getSourceComponent();  // Got an event.  Pass it on.
      this.client.job_changed( 
         (BJob) source,
         e.getSlot().asProperty(),
         e.getValue(),
         this.context );
   }

   private final IJobProgressTracker client; 
   private final BJob job;
   private final Context context;

}
