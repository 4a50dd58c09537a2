package app.playback.controller;

public class ServiceApiImpl {
}
