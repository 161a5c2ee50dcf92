// Stand-in for the Paper server: a client's connection; address and channel are set from outside.
package net.minecraft.network;

import io.netty.channel.Channel;

import java.net.SocketAddress;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {

    private SocketAddress address;
    private Channel channel;

    public Connection(PacketFlow receiving) {}
}
