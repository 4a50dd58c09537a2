package app.playback.controller;

public class MissionApiImpl {
}
