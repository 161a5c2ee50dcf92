// Stand-in for the Paper server: a player's identity.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
