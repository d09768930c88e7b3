// Stand-in for the host framework's com.tridium.workbench.job.BJobBar (the host is not part of this repository).
package com.tridium.workbench.job;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.workbench.view.BWbComponentView;

/** A bar that shows the job a view watches: its label names the job and its state. */
public class BJobBar
  extends BWidget
  implements BWbComponentView.Attachable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobBar.class);

  public BJobBar()
  {
    add("label", new BLabel(""));
  }

  public BJob getJob()
  {
    return job;
  }

  public void setJob(BJob job)
  {
    this.job = job;
    ((BLabel)get("label")).setText(job == null ? "" : job.getDisplayName(null) + " " + job.getJobState());
  }

  /** The view the bar is attached to, or null. */
  public BWbComponentView getView()
  {
    return view;
  }

  @Override
  public void attached(BWbComponentView view)
  {
    this.view = view;
  }

  @Override
  public void detached(BWbComponentView view)
  {
    this.view = null;
  }

  private BJob job;
  private BWbComponentView view;
}
