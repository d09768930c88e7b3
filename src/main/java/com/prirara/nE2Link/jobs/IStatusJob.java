package com.prirara.nE2Link.jobs;

/**
 * A job that shows its progress on each device it works on, in a status property it adds to the
 * device's extension while it runs.
 */
public interface IStatusJob {

  /**
   * The job's slot name under the job service; no two jobs there share it.
   */
  public String getName();

  /**
   * The name of the status property this job adds to each device extension.
   */
  public default String getStatusPropName() {
    // Derived from the job name, so jobs with different names write different properties; "Backup"
    // gives "BackupStatus".
    return getName() + "Status";
  }
}
