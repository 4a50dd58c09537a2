package app.playback.view;

public interface DroneCommandApi {
}
