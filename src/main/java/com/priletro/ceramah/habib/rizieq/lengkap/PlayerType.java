package com.priletro.ceramah.habib.rizieq.lengkap;

/** The player AudioService plays with, sent as the PLAYER_TYPE extra by ordinal. */
public enum PlayerType { STREAM }
