/*
 * Runs discovery and recipe jobs through a discover extension against the fixture's controller. A
 * discover job lists the objects the controller finds under a target, together with the recipes to
 * create them. A recipe job then takes a chosen set of those objects with the recipes and creates
 * them on the controller, after which they appear in the mirrored tree. Jobs are resolved from the
 * ords their submit calls return and awaited until complete. The second test repeats both steps to
 * show that existing objects are not duplicated.
 */
package com.prirara.nE2Link;

import static com.prirara.nE2Link.DeviceFixture.component;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;

import org.junit.jupiter.api.Test;

/** Discovery and recipes: the controller finds devices and the recipes create them in it. */
class DiscoveryTest
{
  @Test
  void theDiscoverJobFindsDevicesAndTheRecipeJobCreatesAndWritesThem()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // the job follows the controller's progress, so polls come often enough to see it change
      fixture.ext.setPollFrequency(BPollFrequency.fast);
      BNe2DeviceExt ext = fixture.connect("nano");
      BNanoBaseComponent network = component(ext, "BACnet", "Network1");
      // Takes the first discover extension among Network1's children; indexing throws if the
      // network has none.
      BNanoDiscoverExtension discover = network.getChildren(BNanoDiscoverExtension.class)[0];

      // The submit returns an ord, which job resolves against the extension to get the running
      // job.
      BNanoDiscoverJob discoverJob = (BNanoDiscoverJob)job(ext, discover.submitDiscoverJob(new BNanoDiscoverJobParam(network.getHandleOrd())));
      assertTrue(DeviceFixture.waitFor(() -> discoverJob.getJobState().isComplete()));
      // The job's log is the assertion message, so a failure shows why the job failed.
      assertEquals(BJobState.success, discoverJob.getJobState(), discoverJob.readLog().getString());
      BDiscoveredNanoObjects found = discoverJob.getDiscoveredObjects();
      // Three devices are found, AHU-1 among them, which the network already holds.
      assertEquals(3, found.length());

      // the two the network does not have yet
      BDiscoveredNanoObjects toCreate = new BDiscoveredNanoObjects();
      for (int i = 0; i < found.length(); i++)
      {
        if (!found.getItem(i).get("DEVICENAME").toString().equals("AHU-1"))
        {
          // newCopy gives a separate copy to add to the new list, leaving found unchanged.
          toCreate.add((BDiscoveredNanoObject)found.getItem(i).newCopy());
        }
      }
      // The recipes from the discover job are passed along with the chosen objects.
      BJob recipeJob = job(ext, discover.submitRecipeExecutorJob(new BNanoRecipeExecutorJobParam(toCreate, discoverJob.getRecipes())));
      assertTrue(DeviceFixture.waitFor(() -> recipeJob.getJobState().isComplete()));
      assertEquals(BJobState.success, recipeJob.getJobState(), recipeJob.readLog().getString());
      // The created devices are checked on the controller's own application, not only in the
      // station.
      assertEquals("Boiler", fixture.device.getApplication().getValue("Boiler", "deviceName"));
      assertEquals(2001.0, fixture.device.getApplication().getValue("Boiler", "deviceId"));
      assertEquals(1002.0, fixture.device.getApplication().getValue("AHU-2", "deviceId"));
      // The created device is also mirrored under the network in the station.
      assertTrue(network.get("Boiler") instanceof BNanoBaseComponent);

      // a component without a discover extension cannot be the target of a discovery
      BNanoDiscoverJob wrongTarget = (BNanoDiscoverJob)job(ext,
        discover.submitDiscoverJob(new BNanoDiscoverJobParam(component(ext, "Applications", "Heating").getHandleOrd())));
      assertTrue(DeviceFixture.waitFor(() -> wrongTarget.getJobState().isComplete()));
      // Applications/Heating has no discover extension, so the job ends failed instead of success.
      assertEquals(BJobState.failed, wrongTarget.getJobState());
    }
  }

  @Test
  void aSecondDiscoveryAndRecipeRunAddsOnlyWhatIsNew()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      // at the normal poll rate, a poll sees the controller's discovery run, so each job ends
      BNe2DeviceExt ext = fixture.connect("nano");
      // Two passes, each over the network and then over AHU1; the second pass must add nothing
      // new.
      for (int run = 0; run < 2; run++)
      {
        discoverAndAddAll(ext, component(ext, "BACnet", "Network1"));
        discoverAndAddAll(ext, component(ext, "BACnet", "Network1", "AHU1"));
      }
      // AHU-1 (deviceId 1001) and its SupplyTemp (analogInput:1) were there; the others came once
      String tree = fixture.device.getApplication().describeTree();
      // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
      // the number of matches; a text ending in one match gives two pieces and a count of one.
      assertEquals(3, tree.split("Library.BACnet.Device\\)", -1).length - 1, tree);
      assertEquals(3, tree.split("Library.BACnet.AnalogPoint\\)", -1).length - 1, tree);
    }
  }

  /**
   * Discovers under target and hands every found object, with the job's recipes, to a recipe job;
   * it waits for each job to complete but asserts only the discovery's success.
   */
  private static void discoverAndAddAll(BNe2DeviceExt ext, BNanoBaseComponent target)
    throws Exception
  {
    BNanoDiscoverExtension discover = target.getChildren(BNanoDiscoverExtension.class)[0];
    BNanoDiscoverJob discoverJob = (BNanoDiscoverJob)job(ext, discover.submitDiscoverJob(new BNanoDiscoverJobParam(target.getHandleOrd())));
    assertTrue(DeviceFixture.waitFor(() -> discoverJob.getJobState().isComplete()));
    assertEquals(BJobState.success, discoverJob.getJobState(), discoverJob.readLog().getString());
    BJob recipeJob = job(ext, discover.submitRecipeExecutorJob(
      new BNanoRecipeExecutorJobParam(discoverJob.getDiscoveredObjects(), discoverJob.getRecipes())));
    assertTrue(DeviceFixture.waitFor(() -> recipeJob.getJobState().isComplete()));
  }

  /**
   * Resolves a job ord against the extension and casts the result to BJob.
   */
  private static BJob job(BNe2DeviceExt ext, BOrd jobOrd)
  {
    return (BJob)jobOrd.resolve(ext).get();
  }
}
