package result;

public interface ResultLauncher {
    void launch(Object input);
}
