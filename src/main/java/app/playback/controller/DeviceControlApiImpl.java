package app.playback.controller;

public class DeviceControlApiImpl {
}
