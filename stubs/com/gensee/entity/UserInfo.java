package com.gensee.entity;

/**
 * Stand-in for the live-video SDK's user of a live room (no registry serves the SDK): only a type
 * the player's listener names; the stand-in player reports no users.
 */
public class UserInfo {
}
