package models;

/**
 * A channel of the adult list (Player_more); it is a live channel and shares ChannelAdapter.
 */
public class Channel extends ChannelItem2 {
}
