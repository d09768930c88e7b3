package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.file.BIFile;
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
      BIFile file = (BIFile)view.getJsInfo(null).getJsOrd().get();
      String script;
      try (InputStream in = file.getInputStream())
      {
        script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      Matcher call = Pattern.compile("rpc\\('(\\w+)'").matcher(script);
      assertTrue(call.find(), view + " calls no remote procedure");
      do
      {
        String name = call.group(1);
        assertTrue(Arrays.stream(BNanoComponent.class.getMethods())
          .anyMatch(method -> method.getName().equals(name) && method.isAnnotationPresent(NiagaraRpc.class)), name);
      }
      while (call.find());
    }
  }
}
