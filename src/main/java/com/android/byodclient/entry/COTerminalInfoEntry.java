/*
 * Carries one terminal's hardware, screen, network, OS and resource attributes as a mutable
 * holder, with one getter and one setter for each field. No method checks or derives anything, so
 * every value is exactly what a caller last set. Fields left unset keep Java defaults: null for
 * strings and 0 for numbers.
 */
package com.android.byodclient.entry;

public class COTerminalInfoEntry {

	/**
	 * Comma-separated constant that callers can hand to setDraw_ability. The class never assigns
	 * it itself, so draw_ability stays null unless a caller sets it.
	 */
	public static final String DRAW_ABILITY_VMQXL = "vmqxl,decrypt";
	
	private String hardware;
	private String terminal_language;
	private String terminal_version;
	/**
	 * Density, width, height and CPU are plain ints that stay 0 until set, and the setters accept
	 * any value, including negatives.
	 */
	private int terminal_screen_dpi;
	private String terminal_mac;
	private String terminal_type;
	private String terminal_name;
	private String terminal_os_version;
	/**
	 * Resolution is kept as its own string beside the separate width and height ints. Nothing here
	 * keeps the three in step, so a caller that changes one should set the others to match.
	 */
	private String terminal_screen_resolution;
	private int terminal_screen_width;
	private int terminal_screen_height;
	private int terminal_cpu;
	/**
	 * A long rather than an int, so values above 2147483647, such as 4294967296, fit without
	 * overflow. The unit is whatever the caller supplies.
	 */
	private long terminal_memory;
	private String draw_ability;

	public String getDraw_ability() {
		return draw_ability;
	}

	public void setDraw_ability(String draw_ability) {
		this.draw_ability = draw_ability;
	}

	public String getTerminal_language() {
		return terminal_language;
	}

	public void setTerminal_language(String terminal_language) {
		this.terminal_language = terminal_language;
	}

	public int getTerminal_screen_dpi() {
		return terminal_screen_dpi;
	}

	public void setTerminal_screen_dpi(int terminal_screen_dpi) {
		this.terminal_screen_dpi = terminal_screen_dpi;
	}

	public String getTerminal_mac() {
		return terminal_mac;
	}

	public void setTerminal_mac(String terminal_mac) {
		this.terminal_mac = terminal_mac;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getTerminal_version() {
		return terminal_version;
	}

	public void setTerminal_version(String terminal_version) {
		this.terminal_version = terminal_version;
	}

	public String getTerminal_name() {
		return terminal_name;
	}

	public void setTerminal_name(String terminal_name) {
		this.terminal_name = terminal_name;
	}

	public String getTerminal_type() {
		return terminal_type;
	}

	public void setTerminal_type(String terminal_type) {
		this.terminal_type = terminal_type;
	}

	public String getTerminal_os_version() {
		return terminal_os_version;
	}

	public void setTerminal_os_version(String terminal_os_version) {
		this.terminal_os_version = terminal_os_version;
	}

	public int getTerminal_screen_width() {
		return terminal_screen_width;
	}

	public void setTerminal_screen_width(int terminal_screen_width) {
		this.terminal_screen_width = terminal_screen_width;
	}

	public int getTerminal_screen_height() {
		return terminal_screen_height;
	}

	public void setTerminal_screen_height(int terminal_screen_height) {
		this.terminal_screen_height = terminal_screen_height;
	}

	public int getTerminal_cpu() {
		return terminal_cpu;
	}

	public void setTerminal_cpu(int terminal_cpu) {
		this.terminal_cpu = terminal_cpu;
	}

	public long getTerminal_memory() {
		return terminal_memory;
	}

	public void setTerminal_memory(long terminal_memory) {
		this.terminal_memory = terminal_memory;
	}

	public String getTerminal_screen_resolution() {
		return terminal_screen_resolution;
	}

	public void setTerminal_screen_resolution(String terminal_screen_resolution) {
		this.terminal_screen_resolution = terminal_screen_resolution;
	}

}
