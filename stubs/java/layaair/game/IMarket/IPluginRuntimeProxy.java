package layaair.game.IMarket;

/**
 * Stand-in for the LayaAir engine's runtime proxy type (a game engine, not rebuilt here): the host
 * app's object that the engine is handed; the project calls no member of it.
 */
public interface IPluginRuntimeProxy {
}
