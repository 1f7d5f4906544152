package h4;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n4.DataObserver;
import q4.ListMapper;

/**
 * Stand-in for the app wall's gift repository, which fetched promoted apps from the wall's
 * server. It serves no gifts: the list is always empty and never changes.
 */
public class GiftRepository {
    private static final GiftRepository INSTANCE = new GiftRepository();

    public static GiftRepository getInstance() {
        return INSTANCE;
    }

    public Gifts getGifts() {
        return new Gifts(Collections.<GiftEntity>emptyList());
    }

    /**
     * The stand-in's list never changes, so no listener is ever called. None is kept either, as a
     * kept listener would hold on to its activity.
     */
    public void addListener(DataObserver.DataChangeListener listener) {
    }

    /**
     * The gifts, handed to a mapper that filters them.
     */
    public static class Gifts {
        private final List<GiftEntity> gifts;

        Gifts(List<GiftEntity> gifts) {
            this.gifts = gifts;
        }

        public List<GiftEntity> transform(ListMapper<List<GiftEntity>> mapper) {
            return mapper.map(new ArrayList<>(gifts));
        }
    }
}
