/*
 * Checks the station's JavaScript views against the component's remote procedures, then runs two
 * of them in Node. The first test reads each view's script through its JavaScript ord. It finds
 * every rpc('name') call and requires each name to be a public BNanoComponent method annotated
 * with NiagaraRpc. The second test connects a device fixture and turns the Trends component's
 * getAllRecords result into JSON. It pipes ID, SHIM, the script, REPLY and DRIVER into one Node
 * process, then checks the printed trend names and the ord sent with clearAllRecords. It needs a
 * "node" executable on the path.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.web.js.BIJavaScript;

import org.junit.jupiter.api.Test;

class JavaScriptViewsTest
{
  @Test
  void eachViewResolvesItsJavaScriptWhichCallsRemoteProceduresTheComponentHas()
    throws Exception
  {
    for (BIJavaScript view : new BIJavaScript[] { BTrendsMaintenance.INSTANCE, BTrendsService.INSTANCE, BCustomTableView.INSTANCE })
    {
      String script = script(view.getJsInfo(null).getJsOrd());
      // Only single-quoted literal names made of word characters are captured, so a call built
      // from a variable or written with double quotes goes unchecked.
      Matcher call = Pattern.compile("rpc\\('(\\w+)'").matcher(script);
      // The first find runs before the do-while, so a view must make at least one call; the loop
      // then checks that match before it advances to the next.
      assertTrue(call.find(), view + " calls no remote procedure");
      do
      {
        String name = call.group(1);
        // getMethods returns only public methods, inherited ones included, so a matching private
        // method does not count.
        assertTrue(Arrays.stream(BNanoComponent.class.getMethods())
          .anyMatch(method -> method.getName().equals(name) && method.isAnnotationPresent(NiagaraRpc.class)), name);
      }
      while (call.find());
    }
  }

  // a define (of the file's one view, or of the build's module ID) and document just big enough for
  // the views; a view loads, its first checkbox is ticked and its first "Clear all records" button
  // clicked; printed: the texts, then the calls
  private static final String SHIM = "var View; function define(n, d, f) { if (!f || n === ID) View = (f || d)(); }\n"
    + "function el(tag) { return { tag: tag, kids: [], ownerDocument: { createElement: el },"
    + " appendChild: function (c) { this.kids.push(c); return c; },"
    + " insertRow: function () { return this.appendChild(el('tr')); },"
    + " insertCell: function () { return this.appendChild(el('td')); } }; }\n"
    + "function all(e) { return [e].concat.apply([e], e.kids.map(all)); }\n";
  /**
   * The second argument to View acts as its rpc function: each call is logged as the method name
   * and its JSON arguments, which is the line the clearAllRecords pattern later searches.
   */
  private static final String DRIVER = "var root = el('div');\n"
    + "new View(root, function (m, a) { console.log(m + ' ' + JSON.stringify(a));"
    + " return Promise.resolve(m === 'getAllRecords' ? REPLY : true); }).load().then(function () {\n"
    + "  all(root).forEach(function (e) { if (e.textContent && e.tag !== 'button') console.log(e.textContent); });\n"
    + "  all(root).filter(function (e) { return e.type === 'checkbox'; }).slice(0, 1)"
    + ".forEach(function (e) { e.checked = true; e.onchange(); });\n"
    + "  all(root).filter(function (e) { return e.textContent === 'Clear all records'; })[0].onclick(); });\n";

  @Test
  void theTrendViewsListTheTrendsOfGetAllRecordsAndSendOrdsThatResolveToThem()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNanoComponent trends = (BNanoComponent)fixture.ext.get("Root").asComponent().get("Trends");
      String reply = Serializer.toJson(trends.getAllRecords(null)).toString();
      // Each view runs twice: once from its own script and once from the built bundle, where
      // SHIM's define keeps only the module named by ID.
      for (BIJavaScript view : new BIJavaScript[] { BTrendsMaintenance.INSTANCE, BTrendsService.INSTANCE })
        for (BOrd js : new BOrd[] { view.getJsInfo(null).getJsOrd(), BOrd.make("module://nE2Link/rc/nE2Link.built.min.js") })
      {
        String id = view.getJsInfo(null).getJsOrd().toString().replaceAll("module://|\\.js$", "");
        Process node = new ProcessBuilder("node", "-").redirectErrorStream(true).start();
        try (OutputStream in = node.getOutputStream())
        {
          // "node -" reads its program from standard input, so the script only runs once this
          // stream is closed at the end of the try block.
          in.write(("var ID = '" + id + "';\n" + SHIM + script(js) + "\nvar REPLY = " + reply + ";\n" + DRIVER).getBytes(StandardCharsets.UTF_8));
        }
        // Reading to the end blocks until Node closes its output; because stderr is merged, a
        // script error shows up in the assertion message.
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out.contains("FlowTemperatureTrend_BacnetId:1") && out.contains("PumpCommandTrend_BacnetId:2"), out);
        // The greedy .* makes the match take the last "$ord" on the clearAllRecords line.
        Matcher ord = Pattern.compile("clearAllRecords .*\"\\$ord\":\"([^\"]+)\"").matcher(out);
        assertTrue(ord.find(), out);
        // The ticked checkbox is the first trend, so the sent ord must resolve, relative to the
        // Trends component, to that trend.
        assertEquals("FlowTemperatureTrend_BacnetId:1", ((BTrendObject)BOrd.make(ord.group(1)).resolve(trends).get()).getTrendName());
      }
    }
  }

  private static String script(BOrd js)
    throws Exception
  {
    try (InputStream in = ((BIFile)js.get()).getInputStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
