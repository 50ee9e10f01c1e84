/*
 * Builds a scrolling list of evaluation cards: an insight panel, an overall status tile, a button
 * that runs every sequential evaluation, and one block per topic with its cards and a topic-wide
 * run button. Each topic card is wrapped in an EvalResultHolder that is stored twice, under its
 * card item for refresh and under its descriptor string for updateCard and setProgress. Clicks
 * only submit descriptors to EvalManager. Results come back through updateCard and setProgress,
 * which look holders up by that same string key, and each refresh ends by rerunning the summary
 * tile's updater.
 */
package selvolix.smartalytics.cards2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.view.EvalUiController;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.devicetopic.DefaultPolicy;
import selvolix.smartalytics.charging.EvalResultHolder;
import selvolix.smartalytics.charging.InsightCardsView;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ads.AdUnitIds;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import io.selvolix.zinny.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen listing the evaluation cards grouped by topic, with buttons that run
 * all evaluations or the evaluations of a single topic.
 */
public class EvalScreen extends CardListBase
{
	/**
	 * tiles of the evaluation cards, keyed by their card item
	 */
	Map<BaseItem, TileContainer> itemCards=new HashMap<>();
	/**
	 * Result holders keyed by EvaluationDescriptor.toString(), the key that updateCard and
	 * setProgress receive; a later evaluation with the same string replaces the earlier entry.
	 */
	Map<String, EvalResultHolder> cardsByKey=new HashMap<>();
	public InsightCardsView testCard;
	TileContainer summaryCard;
	/**
	 * Updater item of the overall status card; it is rerun against summaryCard after any card
	 * refresh or update.
	 */
	BaseItem cardUpdater;

	public EvalScreen(int widht, int height)
	{
		super(widht,height);

		// The insight panel is bound to the screen view before being added, and it is the first
		// child placed in content.
		testCard =new InsightCardsView("phone_tests", panelWidth, panelHeight, getParentScreen());
		testCard.bindCardView(view);
		content.addView(testCard.getView());

		content.addView(createHeader(UiUtils.getString2(R.string.header_overall)));

		cardUpdater= EvalCards.overallStatusCard(cardWidth,cardHeight, AppTheme.getCardDrawable(),null);
		summaryCard= createTile(cardUpdater);

		// Insets are inserted at the index equal to the current child count of content, i.e. after
		// the views added so far.
		if(needsInsets())
			addInsets(content, content.getChildCount(),0,inset);

		// The run-all button is 10% wider than the standard button width, e.g. 300 px becomes 330
		// px, with a height of -2, which is wrap content.
		LinearLayout.LayoutParams runAllParams = LayoutParamsFactory.linearLayoutParams(buttonWidth*11/10,-2, 0,margin,0,0);
		ViewFactory.apply(runAllParams, p-> p.gravity=Gravity.CENTER_HORIZONTAL);
		TextView runAll= ViewFactory.textView(runAllParams,
				ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_small),UiUtils.getDimensionPixelSize2(R.dimen.margin_small)),
				UiUtils.getString2(R.string.eval_full_start),
		ViewProps.textColor(AppTheme.getSecondaryTextColor()), AppTheme.getRegularTypeface(), ViewProps.textSize(AppTheme.getBodyTextSize()), ViewProps.textGravity(Gravity.CENTER),
			ViewProps.background(new RoundedRectDrawable(AppTheme.getActionColor())),
			ViewProps.viewAction( this::onRunAllClick));
		content.addView(runAll);

		// create the blocks for each topic (and the corresponding buttons to start tests in each topic)
		addTopicSet(UiUtils.getString2(R.string.topic_battery),EvaluationRegistry.chargingCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_hardware),EvaluationRegistry.hardwareCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_memory),EvaluationRegistry.memoryCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_storage),EvaluationRegistry.storageCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_sound),EvaluationRegistry.audioCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_sensors), EvaluationRegistry.sensorsCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_screen), EvaluationRegistry.displayCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_camera),EvaluationRegistry.cameraCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_internet),EvaluationRegistry.internetCategory());
		addTopicSet(UiUtils.getString2(R.string.topic_security),EvaluationRegistry.wifiCategory());

		// Runs every card updater once so the tiles show their current results right after
		// construction.
		refresh();
	}

	/**
	 * adds a topic header, a card for each evaluation of the topic and a button
	 * that runs all evaluations of the topic
	 * @param title title of the topic
	 * @param cards evaluations of the topic
	 */
	void addTopicSet(String title, EvalGroup cards)
	{
		Logger2.logObjects(">evltabhld adding set ",title);

		View heade=createHeader(title);
		content.addView(heade);


		// A fresh CardStyle per topic: full card width, 90% of card height (e.g. 200 px gives 180
		// px), and the green data text slot replaced by the black eval text theme at size 18.
		final CardStyle style=new CardStyle(TopicsLot.getCardTheme(cardWidth,cardHeight));
		style.setAttribute(CardStyle.cardWidthKey,cardWidth);
		style.setAttribute(CardStyle.cardHeightKey,cardHeight*9/10);
		style.setAttribute(CardStyle.iconWidthRatioKey,16f);
		TextStyle textStyle = (TextStyle) ThemeRegistry.getTheme("eval_cardDataBlackTheme");
		textStyle.setAttribute(TextStyle.textSizeKey,18f);
		style.setAttribute(CardStyle.cardDataGreenTextThemeKey,textStyle);

		// If the group returns null, the topic shows only its header, with no cards and no run
		// button.
		List<EvalItem> items = cards.getItems();
		if(items!=null)
		{
			int c=0;
			DynamicItem card;
			// Top padding of each card wrapper: 0 for the first card so it sits right under the
			// header, then margin for every later one.
			int bottom=0;

			for(EvalItem ei:items)
			{
				// c counts the cards already added, so when InAppStore.isActiveSubscriber() is
				// true a card-styled banner container goes before the fourth card; topics with
				// three or fewer cards get none.
				if(c==3 && InAppStore.isActiveSubscriber())
				{

					// create a layout into which a banner can be inserted
					RelativeLayout adgroup = ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(-1,-2, margin,margin,margin,0)
					,ViewProps.background(AppTheme.getCardDrawable()));
					content.addView(adgroup);
					GoogleAdsHelper.addBanner(adgroup,LayoutParamsFactory.marginLayoutParams(-1,-2),AdUnitIds.getAdUnitId("kad_banner"));
				}

				card = new DynamicItem<>(
						ei.getIcon(),
						ei.getText(),
						style,
						new RunAndReturnCallable(ei),
						new DefaultPolicy(),
						null);

				// The badge is set when the lambda yields true, i.e. when applyToStore returns
				// false for this evaluation class; if the call throws, callOrDefaultLogged falls
				// back to false and the card gets no badge.
				boolean hasPaid = ObjectUtils.callOrDefaultLogged(() -> !InAppStore.applyToStore(store->store.queryPurchase(ei.getDescriptor().evalClass,false))
						,  false);
				if(hasPaid)
					card.setBadge(UiUtils.getDrawable2(R.drawable.ic_paid_v));

				EvalResultHolder holder = new EvalResultHolder(card, ei.getDescriptor());

				// Registered under both keys: the descriptor string for result updates and the
				// card item for refresh().
				cardsByKey.put(ei.getDescriptor().toString(),holder);
				itemCards.put(card,holder);
				View cl = ViewFactory.relativeLayout(
						ViewProps.padding(margin, bottom, margin, 0),
						holder.getView());
				// Tapping a card submits only that card's evaluation.
				cl.setOnClickListener(e -> {
					EvalManager.submitEvals(ei.getDescriptor());
				});
				bottom=this.margin;

				content.addView(cl);
				c++;
			}

			// The template is filled with the lowercased topic title, and the button submits the
			// whole item list of this topic through runEvaluations.
			String startAll= UiUtils.getString2(R.string.eval_start_set_template);
			LinearLayout.LayoutParams startParams = LayoutParamsFactory.linearLayoutParams(buttonWidth*11/10,-2, 0, margin,0,0);
			ViewFactory.apply(startParams, p-> p.gravity=Gravity.CENTER_HORIZONTAL);
			TextView txt = ViewFactory.textView(startParams,
					ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_small),UiUtils.getDimensionPixelSize2(R.dimen.margin_small)),
					(Formats.formatWithDefaultLocale(startAll,title.toLowerCase())),
					ViewProps.textColor(AppTheme.getSecondaryTextColor()), AppTheme.getRegularTypeface(), ViewProps.textSize(AppTheme.getBodyTextSize()), ViewProps.textGravity(Gravity.CENTER),
					ViewProps.background(new RoundedRectDrawable(AppTheme.getActionColor())),
					ViewProps.viewAction(e-> runEvaluations(items)));
			content.addView(txt);
		}
	}

	/**
	 * triggered when the run all tests button is clicked. Starts all evaluations
	 * that run in sequence and configures the progress ui.
	 * @param v clicked view
	 */
	void onRunAllClick(View v)
	{
		// Only descriptors flagged runInSequence are collected, in registry order; all others are
		// left out of the full run.
		List<EvaluationDescriptor> items = new ArrayList<>();
		Analytics2.trackName("click_run_all_test");

		for (EvalItem ei : EvaluationRegistry.getCards())
		{
			EvaluationDescriptor ed = ei.getDescriptor();
			if (ed.runInSequence)
				items.add(ed);
		}

		EvalUiController presenter = EvalManager.createPresenter(Session.getContext());
		EvalManager.saveSequenceDuration(EvalManager.defaultDelay);

		// The ready callback is registered before forceExecute starts the run. It pushes the
		// title, the description and the progress animation file into the presenter as key-value
		// pairs.
		presenter.setReadyCallback(()->
		{
			// configure the process ui with texts
			presenter.accept(new KeyValue("prsTitle",UiUtils.getString2(R.string.eval_full_dialog_title)));
			presenter.accept( new KeyValue("prsDescription",UiUtils.getString2(R.string.eval_full_dialog_text)));
			presenter.accept( new KeyValue("prsProgressShow","ani_eval_card_progress.json"));
			selvolix.smartalytics.app2.ViewFactory.createLayoutParams(-1,UiUtils.getDimensionPixelSize2(R.dimen.dashboard_progress_size));

		});

		EvalManager.forceExecute(items);
		Analytics2.trackName("click_run_all_test");
	}


	/**
	 * force updating the ui elements;
	 */
	public void refresh()
	{
		// HashMap iteration has no fixed order, so card updaters run in arbitrary order; the
		// summary tile is updated last, after all of them.
		for( Map.Entry<BaseItem, TileContainer> entry: itemCards.entrySet()) {
			BaseItem k = entry.getKey();
			k.runUpdater(entry.getValue(), k);
		}

		cardUpdater.runUpdater(summaryCard,cardUpdater);
	}

	/**
	 * refreshes the card identified by the key and the summary card
	 * @param key key of the card
	 */
	public void updateCard(@Nullable String key)
	{
		// The key is expected to be one stored in addTopicSet, i.e. a descriptor's toString().
		EvalResultHolder holder=cardsByKey.get(key);
		holder.updateResult(key);

		cardUpdater.runUpdater(summaryCard,cardUpdater);
	}

	/**
	 * shows or hides the progress animation of a card
	 * @param key key of the tracked card
	 * @param active is the card currently tracked?
	 */
	public void setProgress(String key, boolean active)
	{
		EvalResultHolder holder=cardsByKey.get(key);
		Logger2.logObjects(">tpprs ani progress ",active);

		// The animation is changed only for evaluations whose class is CallableEvaluation or a
		// subtype; for all others the call only logs.
		if(CallableEvaluation.class.isAssignableFrom( holder.descriptor.evalClass))
		{
			holder.animateResult(active ? 4: -1);
		}
	}

	/**
	 * submits the evaluations of the given items
	 * @param items items whose evaluations are run
	 */
	void runEvaluations(List<EvalItem> items)
	{
		// Descriptors are copied in list order into an array of the same size, so an empty list
		// submits an empty array.
		EvaluationDescriptor[] descriptors=new EvaluationDescriptor[items.size()];
		int i=0;
		for(EvalItem item : items)
			descriptors[i++]=item.getDescriptor();

		EvalManager.submitEvals(descriptors);
	}
}
