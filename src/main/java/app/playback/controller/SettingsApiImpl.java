package app.playback.controller;

public class SettingsApiImpl {
}
