/*
 * Draws an overall test-result card entirely as layers on the tile's CompositeView: a grey track,
 * a green passed segment, a failed segment after it and a percentage label, plus a passed/suitable
 * count and a touch handler that broadcasts an overlay action when Session.isDisabled() is true.
 * createHolder and bindHolder both lead to bindModel, which clears and rebuilds the layers on
 * every call from the OverallEvalStatus the item's supplier returns.
 */
package selvolix.smartalytics.card;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import io.selvolix.zinny.R;

import java.util.List;

public class TestResultsCard extends BaseCardLayoutRenderer {
    /**
     * Bar geometry as fractions of the tile: the vertical band 0.75..0.83 and the horizontal span
     * 0.07..0.93, so the full track is 0.86 of the width.
     */
    float barTop = .75f, barBottom = .83f;
    float barStart = .07f, barEnd = .93f;

    @Override public TileContainer createHolder(BaseItem item) {
        return buildCard((DynamicItem) item);
    }

    @Override public void bindHolder(TileContainer tileContainer, BaseItem item) {
        bindModel(tileContainer, (DynamicItem) item);
    }

    @Override public void bindModel(TileContainer tileContainer, DynamicItem item) {
        applyBackground(tileContainer, item);
        CompositeView compositeView = tileContainer.content;
        // Layers are cleared first so a rebind replaces the bars and labels instead of stacking
        // them.
        compositeView.getLayers().clear();

        applyBadge(tileContainer.getView(), item, false);


        // If the supplier yields null, only background, badge and view state are applied and no
        // bar or label is drawn.
        OverallEvalStatus overallEvalStatus = (OverallEvalStatus)ObjectUtils.callOrDefaultLogged(() -> (OverallEvalStatus)item.getSupplier().call(), (OverallEvalStatus) null);
        if (overallEvalStatus != null) {
            double successRate = overallEvalStatus.successRate();


            PathShape pathShape = createBar(barStart, barEnd, 0xffdddddd); // grey background track
            compositeView.addLayer(pathShape);
            float start = barStart;
            float end = barEnd;
            float barLength = end - start;
            // The failed length is the failed share of the track and the success length is the
            // rate share. Example: rate 50 with 3 failed of 10 suitable gives succLength 0.43 and
            // failedLength 0.258, so green spans 0.07..0.50 and the failed segment 0.50..0.758.
            float failedLength = barLength * overallEvalStatus.totalFailedEvals / overallEvalStatus.totalSuitableEvals;
            float succLength = (float)(barLength * successRate / 100);

            PathShape success = createBar(start, start + succLength, AppTheme.getGreen2Color());
            compositeView.addLayer(success);

            PathShape failed = createBar(barStart + succLength, barStart + succLength + failedLength, AppTheme.getFailColor());
            compositeView.addLayer(failed);

            Logger2.logObjects(">vlstprs succLEft ", succLength, " failedLeft ", failedLength);

            // The label is the rounded rate followed by a percent sign and the passed string, e.g.
            // 49.6 rounds to a value shown as "50% " plus that string.
            String label = Formats.formatWithDefaultLocale("%d%% " + UiUtils.getString2(R.string.eval_status_passed), ObjectUtils.round(successRate));

            TextMarker textLayer = new TextMarker(label, true);
            Paint paint = textLayer.getPaint();
            paint.setColor(AppTheme.getTextColor());
            // Label occupies the band 0.48..0.62, above the bar band.
            textLayer.setRelativeBounds(new RelativeRect(barStart, .48f, barEnd, .62f));
            paint.setTypeface(AppTheme.getBoldTypeface());
            compositeView.addLayer(textLayer);


            if (Session.isDisabled()) {

                // Count text such as "6 / 10" in orange, placed at the top right of the area
                // 0.72..0.9 wide by 0.3..0.6 tall.
                TextMarker textLayer2 = new TextMarker(overallEvalStatus.totalPassedEvals + " / " + overallEvalStatus.totalSuitableEvals, true);
                textLayer2.setRelativeBounds(new RelativeRect(.72f, .3f, .9f, .6f));
                textLayer2.setGravity(Gravity.TOP | Gravity.RIGHT);
                Paint textPaint = textLayer2.getPaint();
                textPaint.setColor(AppTheme.getOrangeColor());
                compositeView.addLayer(textLayer2);

                // Any touch on the layers calls onStatusClicked; the status is passed along, but
                // that method does not read it.
                compositeView.setLayerTouchListener(new CompositeView.LayerTouchListener(){
                    @Override public void onLayersTouched(MotionEvent e, List<AbstractRenderer> renderers) {
                        onStatusClicked(overallEvalStatus);
                    }
                });
           }
        }


        // View state is applied after the layers are in place.
        applyViewState((View)tileContainer.getView(), item);

    }


    @Override
    public TileContainer buildCard(DynamicItem item) {

        // The holder is sized from the item and filled by bindModel, the same path a rebind takes.
        TileContainer tileContainer = new TileContainer(item.getWidth(), item.getHeight());
        applyBadge(tileContainer.getView(), (DynamicItem)item, false);

        bindModel(tileContainer, (DynamicItem)item);
        return tileContainer;
    }

    PathShape createBar(float start, float end, int color) {

        // Rounded by height with a 5f argument; every bar shares the barTop..barBottom band and
        // only start and end vary.
        PathShape bar = new PathShape<>(rect -> PathShape.roundedRectByHeight(rect, 5f));
        bar.setRelativeBounds(new RelativeRect(start, barTop, end, barBottom));
        Paint successPaint = bar.getPaint();
        successPaint.setColor(color);
        successPaint.setStrokeCap(Paint.Cap.BUTT);
        successPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        return bar;
    }

    void onStatusClicked(OverallEvalStatus status) {
        // The overlay title is a fixed string and the action is broadcast through
        // ActivityLauncher.
        OverlayAction action = new OverlayAction("Test Results");
        ActivityLauncher.broadcastAction(action);
    }

}
