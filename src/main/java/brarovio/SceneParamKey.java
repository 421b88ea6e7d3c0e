/*
 * Five-string key (scene, level, target, animator, parameter) for the parsed scene map. Equality
 * and hash cover all five fields, so an entry is found only when every part matches exactly.
 * SceneXmlParser stores a fresh copy for each parameter, while SceneParameterLoader refills one
 * instance before each lookup. Because the hash follows the mutable fields, a key already stored
 * in a map must not be changed.
 */
package brarovio;

import java.util.Objects;

/**
 * Scene parameters
 */
public class SceneParamKey {
    private String scene;
    private String level;
    private String target;
    private String animator;
    private String parameter;

    public SceneParamKey() {}

    public SceneParamKey(String scene, String level, String target, String animator,
                         String parameter) {
        this.scene = scene;
        this.level = level;
        this.target = target;
        this.animator = animator;
        this.parameter = parameter;
    }

    public String getAnimator() {
        return animator;
    }

    public String getLevel() {
        return level;
    }

    public String getParameter() {
        return parameter;
    }

    public String getScene() {
        return scene;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The classes must match exactly, not just be assignable, so an instance of a subclass never
     * equals a SceneParamKey.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SceneParamKey sceneParamKey = (SceneParamKey) obj;

        return scene.equals(sceneParamKey.scene) && level.equals(sceneParamKey.level)
                && target.equals(sceneParamKey.target) && animator.equals(sceneParamKey.animator)
                && parameter.equals(sceneParamKey.parameter);
    }

    public void setAnimator(String animator) {
        this.animator = animator;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Built from the same five fields as equals, so keys that are equal always produce the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(scene, level, target, animator, parameter);
    }
}
