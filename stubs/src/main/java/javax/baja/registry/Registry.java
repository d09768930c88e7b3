// Stand-in for the host framework's javax.baja.registry.Registry (the host is not part of this repository).
package javax.baja.registry;

import javax.baja.agent.AgentInfo;
import javax.baja.nre.platform.RuntimeProfile;

/** The registry of installed modules and types. */
public interface Registry
{
  /** The module's info, or null if no such module is installed. */
  ModuleInfo getModule(String moduleName, RuntimeProfile profile);

  /** The registered types that are the given type or a subtype of it and can be instantiated. */
  TypeInfo[] getConcreteTypes(TypeInfo type);

  /** The agents registered on the type and its supertypes: preferred ones first, then the nearest. */
  AgentInfo[] getAgents(TypeInfo type);
}
