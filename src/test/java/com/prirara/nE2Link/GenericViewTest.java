/*
 * Tests the generic views a mirrored component offers and the data job that builds a view's table.
 * getGenericViews returns GenericViewInfo objects for a local call and their JSON form for a
 * web-transport context, which Serializer reads back into equal objects. A BGenericViewDataJob
 * submitted on a component loads the columns, the addable types and a result tree with only the
 * view's rows, and leaves the source unchanged. A job without ords finishes with no data, and a
 * view used on a component it is not defined for fails with the lexicon message.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataJob;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataParam;
import com.prirara.nE2Link.utils.genericView.GenericViewInfo;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;

import java.util.List;

import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

import org.junit.jupiter.api.Test;

class GenericViewTest
{
  @Test
  void theDataJobOfAComponentsViewWritesTheTableData()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNanoBaseComponent applications = (BNanoBaseComponent)fixture.ext.get("Root").asComponent().get("Applications");
      BNanoBaseComponent temperature = (BNanoBaseComponent)((BComponent)applications.get("Heating")).get("Temperature");

      // Applications has views and the variable Temperature has none; a null context makes it a
      // local call.
      assertTrue(applications.hasGenericViews(null));
      assertFalse(temperature.hasGenericViews(null));
      @SuppressWarnings("unchecked")
      List<GenericViewInfo> views = (List<GenericViewInfo>)applications.getGenericViews(null);
      assertEquals("Values", views.get(0).getViewName());
      // over a transport the views go as JSON, written and read by the module's serializer
      List<?> json = (List<?>)applications.getGenericViews(WEB);
      // The JSON read back must equal the local object, so serializing loses nothing that equality
      // checks.
      assertEquals(views.get(0), Serializer.fromJson(json.get(0)));

      BGenericViewDataJob job = submit(applications, new BGenericViewDataParam(applications, views.get(0)));
      // Polls until the result is loaded, not just until the job state changes.
      assertTrue(DeviceFixture.waitFor(job::getResultLoaded));
      @SuppressWarnings("unchecked")
      List<ColumnInfo> columns = (List<ColumnInfo>)job.getColumns(null);
      assertEquals("value", columns.get(0).getSlotName());
      // For a web call, the addable types come back in exactly this order.
      assertEquals(List.of("Library.Core.NumericVariable", "Library.Core.BooleanVariable"), job.getAddableComponents(WEB));
      // the rows: the variables in the applications' subfolders, nothing of other types
      BComponent heating = (BComponent)job.getResult().get("Heating");
      assertNotNull(heating.get("Temperature"));
      assertNotNull(heating.get("Pump"));
      // FlowTemperature is in Heating but is left out of the result rows.
      assertNull(heating.get("FlowTemperature"));
      // the data source itself is left as it was
      assertNotNull(((BComponent)applications.get("Heating")).get("FlowTemperature"));
    }
  }

  @Test
  void aJobWithoutItsOrdsOrForAComponentTheViewIsNotForLoadsNoTableData()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNanoBaseComponent applications = (BNanoBaseComponent)fixture.ext.get("Root").asComponent().get("Applications");
      BNanoBaseComponent temperature = (BNanoBaseComponent)((BComponent)applications.get("Heating")).get("Temperature");
      @SuppressWarnings("unchecked")
      GenericViewInfo values = ((List<GenericViewInfo>)applications.getGenericViews(null)).get(0);

      // An empty parameter gives no ords to resolve; the job still succeeds but loads no columns.
      BGenericViewDataJob withoutOrds = submit(applications, new BGenericViewDataParam());
      assertTrue(DeviceFixture.waitFor(() -> withoutOrds.getJobState() == BJobState.success));
      assertFalse(withoutOrds.getColumnsLoaded());
      // Asking for the result of a job that loaded none throws IllegalStateException.
      assertThrows(IllegalStateException.class, withoutOrds::getResult);

      // The Values view belongs to Applications, so using it on Temperature makes the job fail.
      BGenericViewDataJob otherType = submit(temperature, new BGenericViewDataParam(temperature, values));
      assertTrue(DeviceFixture.waitFor(() -> otherType.getJobState() == BJobState.failed));
      assertFalse(otherType.getResultLoaded());
      // the failure reads as the module's lexicon text, not its key
      assertTrue(otherType.readLog().getString().contains("No view for " + temperature.getSlotPath() + " is defined in file:"));
    }
  }

  /** A call made over the web transport. */
  private static final Context WEB = new BasicContext((Context)null, BFacets.make("transportType", "web"));

  /**
   * Submits the job on the component and resolves the returned ord against that same component to
   * get the job.
   */
  private static BGenericViewDataJob submit(BNanoBaseComponent component, BGenericViewDataParam config)
  {
    return (BGenericViewDataJob)component.submitGenericViewDataJob(config).get(component);
  }
}
