/*
 * Builds the internet topic screen: an insight panel, a troubleshooting card that opens the
 * internet assistance activity, a speed test card, and a details area. The header, grid, bottom
 * row, details container, boost button and status text of that area are handed to a
 * DeviceTopicPresenter through the Host getters. The constructor creates and places all those
 * views before calling loadTopic, where the presenter is built with this screen as host. refreshUi
 * rebinds the topic and reruns the speed card updater. onReadyChanged switches the presenter
 * between ready and not ready.
 */
package selvolix.smartalytics.cards2;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.action.PermissionAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.eval.activity.InternetAsistanceActivity;
import selvolix.smartalytics.eval.activity.LiveParamFeedActivity;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.eval.model.topic.TopicsLot;
import selvolix.smartalytics.connectivity.SpeedTestEvaluation;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.devicetopic.DeviceTopicPresenter;
import selvolix.smartalytics.devicetopic.DefaultPolicy;
import selvolix.smartalytics.charging.InsightCardsView;
import selvolix.smartalytics.charging.EvalResultHolder;
import selvolix.smartalytics.config2.ThemeDefaults;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

import io.selvolix.zinny.R;

import java.util.Vector;

/**
 * Internet topic screen with the troubleshooting card, the speed test card
 * and the details of the internet topic.
 */
public class InternetTestScreen extends CardListBase implements DeviceTopicPresenter.Host
{

	TextView statusText;
	public ViewGroup speedContainer; // hidden container for the speed test
	/**
	 * Speed test card item; its updater is rerun against speedCard on every refreshUi.
	 */
	DynamicItem<EvalItem> speedTestCard;
	TileContainer speedCard;
	InsightCardsView internetTests;

	TileContainer internetCard;

	public ViewGroup bottomRow;
	public ViewGroup detailsContainer;
	public FullyRoundedButton boostButton;
	public GridLayout grid;
	public TextView detailsLabel;

	DeviceTopicPresenter topicLoader;
	DeviceTopic topic;

	int columnWidth;
	int iconSize;
	int contentWidth;

	public InternetTestScreen(int w, int h)
	{
		super(w, h);

		// Widths derive from the screen width: with 1080 px and margin 40, contentWidth is 1000,
		// columnWidth is (1000-40)/2 = 480 and iconSize is 240, which also sets the speed card's
		// height.
		contentWidth = screenWidth - (margin * 2);
		columnWidth=(this.contentWidth-margin)/2;
		iconSize=columnWidth/2;

		// Vertical spacing scales with screen height, e.g. 2000 px gives 50 px above section
		// headers.
		int headerTextTopMargin = screenHeight / 40;

		int cardSide = UiUtils.getDimensionPixelSize2(R.dimen.margin_small);

		// add troubleshooting heading
		TextStyle headerTheme = new TextStyle(AppTheme.getTextColor(),0,ObjectUtils.
				newHashMap(TextStyle.textTypefaceKey,FontCache.getSemiboldTypeface(), TextStyle.textSizeKey,24f));

		ButtonStyle buttonStyle = ThemeDefaults.defaultButtonStyle();


		// status text of the internet topic
		statusText = new TextView(Session.getContext());


		// create the card that opens the internet assistance
		int iconSide = iconSize/3;

		Drawable iconDrawable = AppTheme.getTintedDrawable(R.drawable.ic_nav_internet_v);

		// Clicking this card opens InternetAsistanceActivity and records an analytics event.
		BaseItem cardUpdater = KpiCards.createStyledIconCard(
				UiUtils.getString2(R.string.internet_assist_card_text),
				"", iconDrawable, null,
				AppTheme.getCardDrawable(),
				cardWidth,cardHeight, e ->
				{
					openActivity(InternetAsistanceActivity.class);
					Analytics2.trackName("click_trb_no_internet");
				});

		this.internetCard=null;
		try
		{
			// findHost creates the tile, which is stored in internetCard within the same
			// expression and then filled by the updater; the tile is then sized from cardWidth -
			// margin and cardHeight.
			cardUpdater.runUpdater( this.internetCard=cardUpdater.findHost(), cardUpdater);

			ViewGroup.MarginLayoutParams lp = LayoutParamsFactory.marginLayoutParams(cardWidth-margin, cardHeight , margin, 0);
			this.internetCard.getView().setLayoutParams(lp);

			this.internetTests = new InsightCardsView("Internet", panelWidth, panelHeight, getParentScreen());

			this.internetTests.bindCardView(view);
		}
		catch(Throwable e){}

		// create callable for speed tester on-click
		final EvaluationDescriptor<SpeedTestEvaluation> desc = new EvaluationDescriptor<>(SpeedTestEvaluation.class,null,null)
				.dontRunInSequence();

		// create the speed test card
		try
		{

		// The card style is built from contentWidth, iconSize, the card drawable and the app text
		// style for all three text slots.
		TextStyle valueTheme = AppTheme.getTextStyle();
			CardStyle descCardTheme = new CardStyle(contentWidth, this.iconSize, AppTheme.getCardDrawable(), valueTheme, valueTheme, valueTheme);

			descCardTheme.setAttribute(CardStyle.iconWidthRatioKey, 16f);
			descCardTheme.setAttribute(CardStyle.cardDataGreenTextThemeKey,valueTheme);

			EvalGroup cards = EvaluationRegistry.internetCategory();
			// The first item of the internet category is used as the speed test.
			EvalItem item=(EvalItem) cards.getAllItems().get( 0);
			speedTestCard = new DynamicItem<>
					(item.getIcon(), item.getText(),
							descCardTheme,
							new PrefetchCallable(item),
							new DefaultPolicy(),
							null);
			speedTestCard.setBadge((Drawable)null);
			speedCard = new EvalResultHolder(speedTestCard, item.getDescriptor());
		}
		catch(Throwable e)
		{
			Logger2.logObjects("|>intrtb spd test card threw ",e);
		}
		View speedView = speedCard.getView();
		speedView.setOnClickListener(e-> EvalManager.submitEvals(desc));

		// Container offered to the presenter through getSpeedContainer; it is set to GONE once the
		// layout is built.
		this.speedContainer= ViewFactory.relativeLayout(
				LayoutParamsFactory.marginLayoutParams(-1,-2,this.margin, this.margin*2)
		);

		String startLink = UiUtils.getString2(R.string.troubleshooting);
		TextView troubleshootHeader= ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-1,-2,margin,headerTextTopMargin, margin, headerTextTopMargin*2/3),
				startLink,headerTheme);

		bottomRow=ViewFactory.verticalLinearLayout( LayoutParamsFactory.marginLayoutParams(-1, -2));

		this.boostButton=ViewFactory.fullyRoundedButton(
				LayoutParamsFactory.marginLayoutParams(buttonWidth,buttonHeight,0,margin),
				UiUtils.getString2(R.string.feature_boost),
				buttonStyle);



		RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(-1,-2);
		// The label fills the left side and sits left of, and bottom-aligned with, the view that
		// gets id 124149 below, the share column, so both ids must match.
		ViewFactory.apply(labelParams, p->{p.addRule(RelativeLayout.ALIGN_PARENT_LEFT); p.addRule(RelativeLayout.LEFT_OF,124149);p.addRule(RelativeLayout.ALIGN_BOTTOM,124149);});
		this.detailsLabel=ViewFactory.textView(labelParams
				,  UiUtils.getString2(R.string.more_details),headerTheme);


		int id=124149;
		RelativeLayout.LayoutParams shareParams = LayoutParamsFactory.relativeLayoutParams(-2,-2);
		ViewFactory.apply(shareParams, p->{p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);});
		// The share column sits at the bottom right and opens LiveParamFeedActivity when tapped.
		RelativeLayout detailHelp= ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(-1,-2,margin,headerTextTopMargin, margin, headerTextTopMargin/3),
				ViewFactory.verticalLinearLayout(
						ViewProps.withId(id),
						shareParams,
						ViewProps.linearGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
						ViewProps.viewAction(e->openActivity(LiveParamFeedActivity.class)),

						ViewFactory.imageView(
								LayoutParamsFactory.linearLayoutParams(-2,-2)
								,
								UiUtils.getTintedDrawable(R.drawable.ic_share_blue_n_black_v,AppTheme.getActionColor())),
						ViewFactory.textView(ViewProps.withId(452357),
						LayoutParamsFactory.linearLayoutParams(-2,-2,0,UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny),0,0),
						UiUtils.getString2(R.string.share_vitals),
								ViewProps.textColor(AppTheme.getTextColor()),
								ViewProps.textSize(12f)
						,AppTheme.getBoldTypeface())


				),
				detailsLabel);


		// Two-column grid handed to the presenter through getGrid.
		this.grid=ViewFactory.gridLayout(LayoutParamsFactory.linearLayoutParams(screenWidth-margin,-2,margin,0,0,0),
				ViewProps.columnCount(2));


		// Children are stacked in this order; detailsContainer is assigned inline here, so it
		// exists before loadTopic hands this screen to the presenter.
		LinearLayout testResultTable= ViewFactory.verticalLinearLayout(
				LayoutParamsFactory.marginLayoutParams(-1,-2,0,0),
				ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
				ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL),
				speedContainer,
				troubleshootHeader,
				internetCard.getView(),
				bottomRow,
				ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-1,-2,margin,headerTextTopMargin, margin, 0)
					,	UiUtils.getString2(R.string.tests),headerTheme)
				,detailsContainer=ViewFactory.verticalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1,-2,margin,0,margin,margin))
				, speedView==null ? "":speedView,
				boostButton,
				detailHelp,
				this.grid
		);

		// Insets go at child index 3, i.e. after speedContainer, the troubleshooting header and
		// the internet card.
		if(needsInsets())
			addInsets(testResultTable,3,inset,inset);

		content.addView(internetTests.getView());
		content.addView(testResultTable);

		// The speed container is hidden, the topic is loaded and the UI refreshed, and only then
		// is the details container hidden, so it starts hidden even after the presenter has
		// rendered.
		speedContainer.setVisibility(View.GONE);
		loadTopic();
		this.refreshUi("");
		this.detailsContainer.setVisibility(View.GONE);
	}

	/**
	 * The getters below implement DeviceTopicPresenter.Host and expose this screen's views and
	 * sizes to the presenter.
	 */
	@Override
	public int getButtonWidth()
	{
		return buttonWidth;
	}

	@Override
	public int getContentWidth()
	{
		return this.contentWidth;
	}

	@Override
	public ViewGroup getSpeedContainer()
	{
		return speedContainer;
	}

	@Override
	public void onReadyChanged(boolean ready)
	{
		// When ready, the presenter is marked ready and the current topic is rebound; otherwise
		// only the ready flag is cleared.
		if(ready)
		{
			topicLoader.setReady();
			topicLoader.bind(topic);
		}
		else
		{
			topicLoader.clearReady();
		}
	}

	@Override
	public int getIconSize()
	{
		return iconSize;
	}


	@Override
	public int getMargin()
	{
		return margin;
	}

	public void refreshUi(String s)
	{
		Logger2.logObjects("@devtp updateUi");

		// Both steps run through ThreadHelper.runSafely, and any exception is passed to the second
		// lambda and logged instead of propagating.
		ThreadHelper.runSafely((ThrowingRunnable) ()->
		{
			topicLoader.bind(topic);
			speedTestCard.runUpdater(speedCard,speedTestCard);
		},e->
		{
			Logger2.logObjects("@topic update threw",e);
		});
	}

	public void loadTopic()
	{
		// The topic and presenter are built only on the first call; later calls just mark the
		// existing presenter ready. The topic uses the content width, column width and icon size
		// computed in the constructor.
		if(topic==null)
		{
			this.topic=TopicsLot.createTopic("internetTopic", this.contentWidth, this.columnWidth, this.iconSize);
			try
			{
				this.topicLoader = new DeviceTopicPresenter(this, topic);
				Vector<String> detailKeys = ObjectUtils.newVector(topicLoader.getDetailKeys());
				PermissionAction pa = new PermissionAction(detailKeys);

				topicLoader.render();
				Formats.formatWithDefaultLocale(UiUtils.getString2(R.string.eval_start_set_template),UiUtils.getString2(topic.nameStrId));
			}
			catch(Throwable e)
			{
				Logger2.logObjects(">intrtb threw ",e);
			}
		}
		else
		{
			topicLoader.setReady();
		}
	}



	@Override
	public ViewGroup getDetailsContainer()
	{
		return detailsContainer;
	}

	@Override
	public FullyRoundedButton getBoostButton()
	{
		return this.boostButton;
	}

	@Override
	public GridLayout getGrid()
	{
		return grid;
	}

	@Override
	public ViewGroup getBottomRow()
	{
		return bottomRow;
	}

	@Override
	public TextView getDetailsLabel()
	{
		return detailsLabel;
	}


	@Override
	public TextView getStatusText()
	{
		return statusText;
	}
}
