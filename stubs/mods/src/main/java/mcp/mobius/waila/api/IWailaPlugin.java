// Stand-in for Jade's IWailaPlugin: a plugin that registers its providers and renderers.
package mcp.mobius.waila.api;

public interface IWailaPlugin {
    void register(IRegistrar registrar);
}
