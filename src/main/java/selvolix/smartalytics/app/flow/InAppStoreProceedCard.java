package selvolix.smartalytics.app.flow;

import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.app.StringIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.theme3.AppTheme;

/**
 * A card of the given size that opens the in-app store's pro features.
 */
public class InAppStoreProceedCard {

    public static BaseItem create(int width, int height) {
        return KpiCards.createStyledIconCard(
                UiUtils.getString2(StringIds.iap_pro_features_title),
                "",
                AppTheme.getTintedDrawable(DrawableIds.ic_pro_feature_tests_v),
                null,
                AppTheme.getCardDrawable(),
                width,
                height,
                view -> ActivityLauncher.broadcastAction(new ActivityAction(IAPActivity.class)));
    }
}
