package com.brivetor.smartx2;

/**
 * The live-TV screen started when the "iptv_display_list" setting is not "1".
 */
public class DB_List_epg_player_exo_classic extends DB_List_epg_player_exo {}
