// Stand-in for Minecraft's ServerStatisticsManager: the statistics of a player on the server.
package net.minecraft.stats;

public class ServerStatisticsManager extends StatisticsManager {
}
