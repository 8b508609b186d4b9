package buildplan;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the slots of a background model build (slot 0 is the main model) into those to publish
 * and those to recycle. A built slot is kept only while it is current, the build was not
 * interrupted and the main model was built; every other built slot is discarded, so nothing
 * built leaks. An out-of-memory failure of the main slot is to be rethrown.
 */
public final class BuildTriage {
    public static final class SceneOutcome {
        public final boolean built;
        public final boolean current;
        public final boolean oom;

        public SceneOutcome(boolean built, boolean current, boolean oom) {
            this.built = built;
            this.current = current;
            this.oom = oom;
        }
    }

    public final List<Integer> keep = new ArrayList<>();
    public final List<Integer> discard = new ArrayList<>();
    public boolean rethrowOutOfMemory;

    public static BuildTriage evaluate(List<SceneOutcome> outcomes, boolean interrupted) {
        BuildTriage triage = new BuildTriage();
        boolean mainBuilt = !outcomes.isEmpty() && outcomes.get(0).built;
        triage.rethrowOutOfMemory = !outcomes.isEmpty() && !mainBuilt && outcomes.get(0).oom;
        for (int i = 0; i < outcomes.size(); i++) {
            SceneOutcome o = outcomes.get(i);
            if (!o.built) continue;
            if (o.current && mainBuilt && !interrupted) triage.keep.add(i);
            else triage.discard.add(i);
        }
        return triage;
    }
}
