/*
 * Shows a modal dialog that runs a log-retrieval job and streams the job's progress and log text
 * into a text pane. The constructor builds the layout and then starts a background thread. That
 * thread finds the job service and submits a job built from a copy of the filter. It then resolves
 * the submitted job by ORD, polls it until it completes, writes the final outcome and enables the
 * Close button. Close is linked to the hidden closePressed action, whose handler records CLOSE as
 * the result before closing. open() returns that result once dlg.open() returns.
 */
package com.prirara.nE2Link.ui.logs;

import com.prirara.nE2Link.jobs.BLogFilter;
import com.prirara.nE2Link.jobs.BRetrieveLogDataJob;
import com.tridium.workbench.util.WbUtil;

import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

@SuppressWarnings("UnstableApiUsage")
@NiagaraType
@NiagaraAction(
  name = "closePressed",
  flags = Flags.HIDDEN
)
public class BLogProgressDialog
  extends BDialog
{

//region /*+ ------------ BEQL BEGIN ------------ +*/

  ////////////////////////////////////////////////////////////////
  // closePressed
  ////////////////////////////////////////////////////////////////
  
  public static final Action closePressed = newAction(Flags.HIDDEN, null);
  /**
   * Invoke the closePressed action.
   */
  public void closePressed() { invoke(closePressed, null, null); }
  
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLogProgressDialog.class);

  /*+ ------------ BEQL END ------------ +*/
//endregion
  
  private BLogProgressDialog(BWidget owner, String title, String initialText, 
    BLogFilter filter, Context callContext) {
    super(owner, title, true);    
    this.filter = filter;
    this.callContext = callContext;

    textEditor = new BTextEditor(initialText, false);
    textPane = new BTextEditorPane(textEditor, 20, 110);

    // buttons
    btnClose.setText(LEX.get("LogProgressDialog.close", "Close"));
    // Close stays disabled while the job runs; the worker thread enables it on every path it
    // finishes normally.
    btnClose.setEnabled(false);

    BGridPane grid = new BGridPane(1);
    grid.setValign(BValign.center);
    grid.add("Close", btnClose);
    BEdgePane contentPane = new BEdgePane();
    contentPane.setCenter(textPane);
    contentPane.setBottom(grid);
    setContent(contentPane);
    // The link turns the button's actionPerformed into the closePressed action, which runs
    // doClosePressed.
    linkTo("lkClose", btnClose, BButton.actionPerformed, closePressed);
    
    // The worker starts from the constructor, before open() shows the dialog, so its setText calls
    // can arrive before the dialog is visible.
    doProcess();
  }

  public static int open(BWidget owner, String title, String initialText, 
    BLogFilter filter, Context callContext) {    
    BLogProgressDialog dlg = new BLogProgressDialog(owner, title, 
      initialText, filter, callContext);
    dlg.setBoundsCenteredOnOwner();
    dlg.open();
    // This is CLOSE (16) if the Close button closed the dialog, or else the default 0.
    return dlg.result;
  }  
  
  public void setText(String text)
  {
    textEditor.setText(text);
  }


  /** Get the default button for the dialog */
  public BButton getDefaultButton()
  {
    return this.btnClose;
  }

  /**
   * Handler for closePressed event.
   */
  public void doClosePressed() {
    this.result = CLOSE;
    close();
  }

  BLogFilter filter;
  BTextEditorPane textPane;
  BTextEditor textEditor;
  
  /** Button to close the dialog */
  BButton btnClose = new BButton();
    
  private void doProcess()
  {
    Thread thread = new Thread(() ->
    {
      // The job gets its own copy of the filter, so the caller's filter object is not handed to
      // the job.
      BRetrieveLogDataJob retrieveJob = new BRetrieveLogDataJob((BLogFilter) filter.newCopy());
      
      BJobService jobService = null;
      
      // A workbench shell owner is passed as the shell argument, and any other owner is passed as
      // the widget to search from.
      if (getOwner() instanceof BWbShell) {
        jobService = (BJobService) WbUtil.findService(null, BJobService.TYPE, (BWbShell) getOwner());
      } else {
        jobService = (BJobService) WbUtil.findService(getOwner(), BJobService.TYPE);
      }
      if (jobService == null) {
        setText(LEX.get("LogData.noService"));
        btnClose.setEnabled(true);
        return;
      }

      BOrd ord = jobService.submit(retrieveJob, callContext);

      // submit returns an ORD within the service's space, so the space's absolute ORD is prefixed
      // to make it resolvable from here.
      BOrd absOrd = BOrd.make(jobService.getSpace().getAbsoluteOrd(), ord);

      BRetrieveLogDataJob retrieveJob2 = null;
      
      //The submitted job may not resolve right away, so retry a few times
      int tryCount = 0;
      // The loop makes up to 11 attempts, the first plus ten retries, with tryCount running from 0
      // to 10. Each unresolved attempt sleeps 100 ms, so the loop waits about 1.1 s at most.
      do {
        try {
          retrieveJob2 = (BRetrieveLogDataJob) absOrd.get();
        } catch (UnresolvedException ignore) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignore1) {
          }
        }
      } while (retrieveJob2 == null && ++tryCount <= 10);

      if (retrieveJob2 != null)
      {
        // lease() is repeated on each poll so that the job's state, progress and log read here
        // stay current.
        retrieveJob2.lease();

        //Wait for the job to complete
        while (retrieveJob2.isAlive() && ! retrieveJob2.getJobState().isComplete()) {
          try {
            // Every 250 ms the whole text is replaced with the current progress followed by the
            // full log so far.
            Thread.sleep(250);
            retrieveJob2.lease();
            String logContents = retrieveJob2.readLog().getString();
            setText(LEX.getText("LogData.progressMessage", new Object[] { retrieveJob2.getProgress() })
              + "\n" + logContents);
          } catch (InterruptedException ignore) {
          }
        }

        // An empty string means dumpToFile did not fail.
        String errorMessage = "";
        String logContents = retrieveJob2.readLog().getString();

        //If the job completed successfully, output a message with the filename.
        if (retrieveJob2.getJobState().equals(BJobState.success))
        {
          try {
            // The returned string is shown in the success message.
            BString output = retrieveJob2.dumpToFile();
            setText(LEX.getText("LogData.progressMessage", new Object[] { retrieveJob2.getProgress() })
              + "\n" + logContents + "\n" + LEX.getText("LogData.success", new Object[] { output.getString() }));
            
          } catch (Exception e) {
            // If the exception has no message, its toString is used so the failure text is never
            // blank.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
          }
        }

        // Runs when the job ended in any state but success, or when success was followed by a
        // failed dump. In the second case this text replaces the success text.
        if (!retrieveJob2.getJobState().equals(BJobState.success) || !errorMessage.isEmpty())
        {
          setText(LEX.getText("LogData.progressMessage", new Object[] { retrieveJob2.getProgress() })
            + "\n" + logContents + (errorMessage.isEmpty() ? "" : '\n' + errorMessage) + "\n"
            + LEX.get("LogData.failure"));
        }

        // The finished job is removed from the service, and any failure is ignored because the
        // dialog text is already final.
        try { jobService.remove(retrieveJob2); } catch(Exception ignore) {}
      }
      else
      {
        // The job never resolved within the retries, so the relative ORD returned by submit is
        // shown.
        setText(LEX.getText("LogData.nullJob", new Object[] { ord }));
      }
      btnClose.setEnabled(true);
    });
    
    thread.start();
  }  

  int result;
  Context callContext;
  private static final Lexicon LEX = Lexicon.make(BLogProgressDialog.class);
  /**
   * Stored in result when the Close button is used.
   */
  private static final int CLOSE = 0x0010;
}
