// Stand-in for the Paper server: a client's settings, which the stand-in does not use.
package net.minecraft.server.level;

public record ClientInformation() {

    public static ClientInformation createDefault() { return new ClientInformation(); }
}
