/*
 * Lets services find their instance in the running station and, when it is missing, create it and
 * add it to the station's Services container. get turns a failed lookup into null, exists reduces
 * that result to a boolean, and autoInstall calls get first and installs only when it returns
 * null.
 */
package com.prirara.nE2Link.services;

import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;

public interface IAutoInstallableService {

    Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * Returns the running service, a new instance, or null when the install fails; failures are
     * logged, not thrown.
     */
    static <T extends BAbstractService & IAutoInstallableService> T autoInstall(Class<T> serviceClass) {
        T service = get(serviceClass);
        if (service == null) {
            LOGGER.info(String.format("Service '%s' not installed or not running.\nAttempting to auto-install service.", serviceClass.getSimpleName()));
            try {
                BOrd serviceOrd = BOrd.make("slot:/Services");
                // A missing Services slot, or a non-container in that slot, also ends in the catch
                // below.
                BServiceContainer serviceContainer = (BServiceContainer) serviceOrd.get(Sys.getStation());
                Type serviceType = Sys.loadType(serviceClass);
                // Needs a public no-argument constructor; if there is none, the catch below
                // handles it.
                service = (T) serviceType.getTypeClass().newInstance();
                serviceContainer.add((String) null, service);
                LOGGER.info(String.format("Successfully auto-installed service '%s'.", serviceClass.getSimpleName()));
            } catch (Exception e) {
                LOGGER.warning(String.format("Unable to auto-install service '%s'.\nVerify that module nE2Link-rt is present and manually install service", serviceClass.getSimpleName()));
            }
        }
        return service;
    }

    static <T extends BAbstractService & IAutoInstallableService> boolean exists(Class<T> serviceClass) {
        T service = null;
        Type serviceType = Sys.loadType(serviceClass);
        try {
            // A not-found lookup is swallowed, so service stays null.
            service = (T) Sys.getService(serviceType);
        } catch (ServiceNotFoundException e) { }
        return service != null;
    }

    static <T extends BAbstractService & IAutoInstallableService> T get(Class<T> serviceClass) {
        T service = null;
        Type serviceType = Sys.loadType(serviceClass);
        try {
            service = (T) Sys.getService(serviceType);
        } catch (ServiceNotFoundException e) { }
        return service;
    }
}
