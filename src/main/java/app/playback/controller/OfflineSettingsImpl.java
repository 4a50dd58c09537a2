package app.playback.controller;

public class OfflineSettingsImpl {
}
