/*
 * Shows one expert's details: it binds the layout's views, takes the Expert from the fragment
 * arguments, fills the screen through setViews and then hands that Expert to the presenter.
 * setViews both shows and hides every optional part, so it can run again when the presenter
 * reports an update through onExpertsUpdate. Taps on the photo, the company row, the contact
 * controls and the program list open an image viewer, a browser, a mail chooser or a presentation
 * screen. A delayed task stretches the program list to its children's full height, and
 * onDestroyView cancels that task before the views are unbound.
 */
package com.milator.ui.expertdetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.Config;
import com.milator.R;
import com.milator.adapter.ProgramAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.ConferencesManager;
import com.milator.bl.ExpertManager;
import com.milator.bl.LocationManager;
import com.milator.bo.Expert;
import com.milator.bo.Program;
import com.milator.helper.MilatorHelper;
import com.milator.helper.DialogHelper;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.ui.experts.ExpertsFragment;
import com.milator.ui.view.ProgramListView;
import com.milator.util.CircleTransform;
import com.milator.util.FragmentManager;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the Contract view, and a single click listener serves the photo and every contact
 * control, which are told apart by view id.
 */
public class ExpertDetailFragment extends MvpFragment<Contract.View, Contract.Presenter>
        implements Contract.View, View.OnClickListener {
    /**
     * Argument key under which callers must put the Expert parcelable; without it the screen stays
     * unfilled and the presenter gets no expert.
     */
    public static final String EXTRA_EXPERT = "speaker";

    @BindView(R.id.expert_detail_profilIv)
    ImageView profileIv;

    @BindView(R.id.expert_detail_linkIv)
    ImageView linkIv;

    @BindView(R.id.expert_detail_nameTv)
    TextView nameTv;

    @BindView(R.id.expert_detail_descriptionTv)
    TextView descriptionTv;

    @BindView(R.id.expert_detail_companyTv)
    TextView companyTv;

    @BindView(R.id.expert_detail_countryTv)
    TextView countryTv;

    @BindView(R.id.expert_detail_company_container)
    LinearLayout companyLinkLayout;

    @BindView(R.id.expert_detail_programlistView)
    ProgramListView programListView;

    @BindView(R.id.expert_detail_web_url_Tv)
    TextView webPageTv;

    @BindView(R.id.expert_detail_blog_url_Tv)
    TextView blogTv;

    @BindView(R.id.expert_detail_facebook_Bt)
    Button facebookBt;

    @BindView(R.id.expert_detail_twitter_Bt)
    Button twitterBt;

    @BindView(R.id.expert_detail_linkedIn_Bt)
    Button linkedInBt;

    @BindView(R.id.expert_detail_google_Bt)
    Button googleBt;

    @BindView(R.id.expert_detail_mail_Bt)
    Button mailBt;

    @BindView(R.id.expert_detail_web_url_Ll)
    LinearLayout webPageLl;

    @BindView(R.id.expert_detail_blog_url_Ll)
    LinearLayout blogLl;

    @BindView(R.id.expert_detail_contactsLl)
    LinearLayout contactsLl;

    /**
     * Scrolled back to the top on each resume.
     */
    @BindView(R.id.expert_scroll_root)
    ScrollView rootSv;

    /**
     * Replaced on each initPresentationList with a non-empty result; the item click listener reads
     * the tapped program from it.
     */
    private ProgramAdapter programAdapter;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are null outside
     * that span.
     */
    private Unbinder unbinder;

    /**
     * Set only when the arguments carry an Expert; onViewCreated passes it on to the presenter.
     */
    private Expert expert;

    /**
     * Reads the bound programListView field when it runs, so it must not fire after unbind has
     * nulled that field.
     */
    private Runnable updateListViewHeight = new Runnable() {
        @Override
        public void run() {
            setListViewHeightBasedOnChildren(programListView);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        updateMenuPosition();

        // Every return to this screen starts at the top of the scroll view; the null check skips
        // this when no view is bound.
        if (rootSv != null) {
            rootSv.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Must come before unbind nulls programListView, both so this call has a view and so a
        // pending height task cannot fire on a destroyed view.
        programListView.removeCallbacks(updateListViewHeight);

        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_expert_detail, container, false);
        // Fills every @BindView field; the returned Unbinder clears them again in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        Expert expert = null;
        if (getArguments() != null && getArguments().containsKey(EXTRA_EXPERT)) {
            expert = getArguments().getParcelable(EXTRA_EXPERT);
            this.expert = expert;
        }

        if (expert != null) {
            try {
                // A SQLException while filling the views is logged and shown as a dialog, and the
                // view is still returned, possibly only partly filled.
                setViews(expert);
            } catch (SQLException e) {
                Timber.e(e);
                DialogHelper.showErrorDialog(getContext(), e);
            }
        }
        // Marks the experts entry as selected in the side menu while this detail screen is
        // showing.
        updateMenuPosition();
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (expert != null) {
            // The presenter needs the expert before any photo tap, contact tap or update can use
            // it; with no argument it stays unset.
            getPresenter().setExpert(expert);
        }
    }

    /**
     * Writes the experts position into the menu adapter's static selection and, inside
     * MainActivity, refreshes that adapter so the highlight redraws; runs on creation and on each
     * resume.
     */
    private void updateMenuPosition() {
        SlideMenuAdapter.selectedItem = ExpertsFragment.DRAWER_LIST_POSITION;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each optional part is shown when its value is non-null and non-empty and hidden otherwise,
     * so calling this again for a changed expert leaves nothing stale from the earlier one.
     */
    private void setViews(final Expert expert) throws SQLException {
        if (expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
            companyTv.setText(expert.getCompanyName());
            companyLinkLayout.setVisibility(View.VISIBLE);
        } else {
            companyLinkLayout.setVisibility(View.GONE);
        }

        // An empty lead clears the text left from an earlier expert when setViews reruns on an
        // update.
        if (expert.getLead() != null && !expert.getLead().isEmpty()) {
            // Html.fromHtml folds raw line breaks into spaces, so each CRLF pair becomes a <br>
            // tag first; for example "One\r\nTwo" renders on two lines. Soft hyphens are then
            // removed.
            String desc = expert.getLead().replace("\r\n", "<br>");
            desc = desc.replace("\u00ad", "");
            descriptionTv.setText(Html.fromHtml(desc));
        } else {
            descriptionTv.setText("");
        }

        // The country name is looked up from the expert's country id through LocationManager.
        countryTv.setText(LocationManager.getInstance().getCountryNameById(expert.getCountryId()));
        if (expert.getLargeImage() != null && !expert.getLargeImage().isEmpty()) {
            // Picasso loads the large image into profileIv through CircleTransform; with no large
            // image a placeholder background is set instead.
            Picasso.with(getContext())
                    .load(expert.getLargeImage())
                    .transform(new CircleTransform(50))
                    .into(profileIv);
        } else {
            profileIv.setBackgroundResource(R.drawable.ic_expert_circled_60dp);
        }
        // The photo always gets the listener; onImageClicked decides later whether a full image
        // exists.
        profileIv.setOnClickListener(this);

        updateSocialIconsVisibility(expert);
        initPresentationList(expert);

        if (expert.getCompanyUrl() != null && !expert.getCompanyUrl().isEmpty()) {
            linkIv.setVisibility(View.VISIBLE);
            // The listener captures this call's expert, so a rerun replaces it; with no URL it is
            // cleared so a tap cannot open the previous expert's link.
            companyLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MilatorHelper.openBrowser(getActivity(), expert.getCompanyUrl());
                }
            });
        } else {
            linkIv.setVisibility(View.GONE);
            companyLinkLayout.setOnClickListener(null);
        }
        nameTv.setText(expert.getFullName());
    }

    /**
     * Changes the activity title only while the fragment is attached, and only when the current
     * title differs from the expert title.
     */
    private void setTitle() {
        if (isAdded()) {
            String expertTitle = getResources().getString(R.string.title_expert);
            if (!getActivity().getTitle().equals(expertTitle)) {
                getActivity().setTitle(getResources().getString(R.string.title_expert));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The profile photo goes to the image viewer; every other view registered with this
        // listener is routed by its id.
        if (view.getId() == R.id.expert_detail_profilIv) {
            onImageClicked();
        } else {
            onSocialIconClick(view);
        }
    }

    private void onImageClicked() {
        if (getPresenter().isFullImageExist()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(getPresenter().getFullImage()), "image/*");
            List<ResolveInfo> list = getContext().getPackageManager().
                    queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                startActivity(intent);
            }
        }
    }

    private void onSocialIconClick(View v) {
        // Contact values are read from the presenter's expert.
        Expert expert = getPresenter().getExpert();

        switch (v.getId()) {
            case R.id.expert_detail_blog_url_Ll:
                startWebBrowser(expert.getBlogUrl());
                break;
            case R.id.expert_detail_facebook_Bt:
                startWebBrowser(expert.getFacebookUrl());
                break;
            case R.id.expert_detail_google_Bt:
                startWebBrowser(expert.getGoogleUrl());
                break;
            case R.id.expert_detail_linkedIn_Bt:
                startWebBrowser(expert.getLinkedinUrl());
                break;
            case R.id.expert_detail_mail_Bt:
                // The conference looked up by Config.CONFERENCE_ID supplies the mail subject. If
                // that lookup fails, nothing opens and the error is only logged; if no mail
                // activity can be started, a toast tells the user.
                try {
                    String confName = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID).getName();
                    startEmailClient(expert.getEmail(), confName);
                } catch (SQLException e) {
                    Timber.e(e, "Failed to get conference name");
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(getActivity(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.expert_detail_twitter_Bt:
                startWebBrowser(expert.getTwitterUrl());
                break;
            case R.id.expert_detail_web_url_Ll:
                startWebBrowser(expert.getWebpageUrl());
                break;
            default:
                //do nothing
        }
    }

    /**
     * Starts only when some activity resolves the VIEW intent; otherwise the tap does nothing.
     * Callers pass values that were non-empty when their controls were made visible.
     */
    private void startWebBrowser(String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!getActivity().getPackageManager().queryIntentActivities(webIntent, 0).isEmpty()) {
            startActivity(webIntent);
        }
    }

    private void startEmailClient(String mailTo, String sub) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        if (!getContext().getPackageManager().queryIntentActivities(emailIntent, 0).isEmpty()) {
            String title = getString(R.string.action_icon_email);
            Intent chooser = Intent.createChooser(emailIntent, title);
            startActivity(chooser);
        }
    }

    /**
     * Each of the seven contact values, when non-empty, shows its control and registers this
     * fragment as its listener; otherwise the control is hidden. The contacts container is hidden
     * only when all seven are missing, so a single present value, such as just an email, keeps it
     * visible.
     */
    private void updateSocialIconsVisibility(final Expert expert) {
        boolean hideContactLayout = true;

        if (expert.getWebpageUrl() != null && !expert.getWebpageUrl().isEmpty()) {
            webPageTv.setText(getString(R.string.experts_webpage_text, expert.getFirstName()));
            webPageLl.setVisibility(View.VISIBLE);
            webPageLl.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            webPageLl.setVisibility(View.GONE);
        }

        if (expert.getBlogUrl() != null && !expert.getBlogUrl().isEmpty()) {
            blogTv.setText(getString(R.string.experts_blog_text, expert.getFirstName()));
            blogLl.setVisibility(View.VISIBLE);
            blogLl.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            blogLl.setVisibility(View.GONE);
        }

        if (expert.getFacebookUrl() != null && !expert.getFacebookUrl().isEmpty()) {
            facebookBt.setVisibility(View.VISIBLE);
            facebookBt.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            facebookBt.setVisibility(View.GONE);
        }

        if (expert.getTwitterUrl() != null && !expert.getTwitterUrl().isEmpty()) {
            twitterBt.setVisibility(View.VISIBLE);
            twitterBt.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            twitterBt.setVisibility(View.GONE);
        }

        if (expert.getLinkedinUrl() != null && !expert.getLinkedinUrl().isEmpty()) {
            linkedInBt.setVisibility(View.VISIBLE);
            linkedInBt.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            linkedInBt.setVisibility(View.GONE);
        }

        if (expert.getEmail() != null && !expert.getEmail().isEmpty()) {
            mailBt.setVisibility(View.VISIBLE);
            mailBt.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            mailBt.setVisibility(View.GONE);
        }

        if (expert.getGoogleUrl() != null && !expert.getGoogleUrl().isEmpty()) {
            googleBt.setVisibility(View.VISIBLE);
            googleBt.setOnClickListener(this);
            hideContactLayout = false;
        } else {
            googleBt.setVisibility(View.GONE);
        }

        if (hideContactLayout) {
            contactsLl.setVisibility(View.GONE);
        } else {
            contactsLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries come from ExpertManager as pairs of a string and a program list. A null or empty
     * result hides the list and leaves any earlier adapter in place.
     */
    private void initPresentationList(Expert expert) {
        List<Pair<String, List<Program>>> presentations =
                ExpertManager.getInstance().getExpertPrograms(expert);

        if (presentations != null && !presentations.isEmpty()) {
            programAdapter = new ProgramAdapter(getActivity(), presentations);

            programListView.setAdapter(programAdapter);
            programListView.setVisibility(View.VISIBLE);
            // Waits 400 ms so the list has been laid out and getWidth returns a real width for
            // measuring the rows.
            programListView.postDelayed(updateListViewHeight, 400);

            programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped program's presentation in the main content frame and adds
                    // it to the back stack, so Back returns here.
                    Program program = programAdapter.getItem(position);
                    FragmentManager.replaceWithBackStack(getFragmentManager(),
                            R.id.main_content_frameLayout,
                            new PresentationDetailFragment(),
                            PresentationDetailFragment.getBundle(program.getId()));
                }
            });
        } else {
            programListView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the list to show all rows at once: its padding, plus each freshly built row's measured
     * height at the list's width, plus one divider between each pair of rows. For example,
     * paddings of 8 and 8, three rows of 100 px and 2 px dividers give 16 + 300 + 2 × 2 = 320.
     */
    private void setListViewHeightBasedOnChildren(ListView programListView) {
        ListAdapter listAdapter = programListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = programListView.getPaddingTop() + programListView.getPaddingBottom();

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(programListView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, programListView);
            if (listItem != null) {
                // Each fresh row gets wrap-content layout params before it is measured.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // An UNSPECIFIED height lets each row report its full natural height instead of
                // one limited by the list.
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = programListView.getLayoutParams();
        params.height = totalHeight + (programListView.getDividerHeight() * (listAdapter.getCount() - 1));
        programListView.setLayoutParams(params);
        programListView.requestLayout();
    }

    @Override
    public void onExpertsUpdate(final Expert expert) {
        // Moves to the main thread before touching any view. A null expert closes the screen
        // through the activity's back handling, and a SQLException is only logged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (expert != null) {
                        setViews(expert);
                    } else {
                        getActivity().onBackPressed();
                    }
                } catch (SQLException e) {
                    Timber.e(e, "Failed to get expert programs");
                }
            }
        });
    }

    @NonNull
    @Override
    public Contract.Presenter createPresenter() {
        // Each call builds a new Presenter, which holds no expert until setExpert is called.
        return new Presenter();
    }

    @Override
    public void showErrorDialog(Exception exception) {

    }
}
