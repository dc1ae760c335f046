package inject;

/** Receives providers for the component runtime. */
public interface ProviderHandler {
    void register(Provider<?> provider);
}
