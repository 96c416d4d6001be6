/*
 * Shows a character's skill training as a summary header and an optional list of queued skills.
 * The header holds the current skill, the time left in the whole queue, the queue's end date and a
 * progress bar. setCharacter drops queue entries that have already ended, gives the rest to the
 * list adapter and refreshes the header. onTimerUpdate refreshes the header and redraws the
 * visible rows so that remaining times and the flashing level icon move forward. Clicks on the
 * whole view and on single rows go to an optional OnClickListener; a row click passes that row's
 * training ID.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CharacterTrainingFragment extends AbstractFragment implements
        CharacterAware, CharacterTimerAware {

    public interface OnClickListener {

        public void onSkillTrainingSelected(long id);

        public void onTrainingViewSelected(View characterTrainingView);
    }

    private static final class CharacterTrainingAdapter extends BaseAdapter {

        /**
         * Picks one of three row styles from the entry's times. If both start and end are 0, the
         * row is drawn disabled. If now lies within start to end, ends included, the row is drawn
         * as the current training. Any other entry is drawn as a plain row showing its full
         * duration.
         */
        protected static void render(final View view, final SkillInTraining skillTraining) {

            ((TextView) view.findViewById(R.id.trainingRowNameText)).setText(skillTraining
                    .getTrainingName() + " (" + skillTraining.getTrainingLevel() + ")");

            final long start = skillTraining.getTrainingStartTime();
            final long end = skillTraining.getTrainingEndTime();

            if (0 == start && 0 == end) {
                renderDisabledTrainingRow(view, skillTraining);
            } else {
                final long now = System.currentTimeMillis();
                if (now >= start && now <= end) {
                    renderCurrentTrainingRow(view, skillTraining);
                } else {
                    renderTrainingRow(view, skillTraining);
                }
            }
        }

        private Context context;
        /**
         * Holds SkillInTraining elements. It is never null, because the constructor and
         * setTraining both fall back to an empty list.
         */
        private List trainingQueue;

        public CharacterTrainingAdapter(final Context context) {

            super();
            this.context = context;
            this.trainingQueue = Collections.emptyList();
        }

        public final int getCount() {

            return trainingQueue.size();
        }

        public final Object getItem(final int position) {

            return trainingQueue.get(position);
        }

        /**
         * Uses the training ID as the row id, and hasStableIds returns true. This is why the id
         * reaching onItemClick, and then onSkillTrainingSelected, is the training ID.
         */
        public final long getItemId(final int position) {

            return ((SkillInTraining) trainingQueue.get(position)).getTrainingID();
        }

        /**
         * Every row is rendered again each time it is requested, recycled or new. The
         * invalidateViews call in onTimerUpdate relies on this to refresh countdowns and the level
         * icon.
         */
        public final View getView(final int position, final View convertView, final ViewGroup parent) {

            if (null == convertView) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.row_character_training, null);
                render(view, (SkillInTraining) trainingQueue.get(position));
                return view;
            }

            render(convertView, (SkillInTraining) trainingQueue.get(position));
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {

            return true;
        }

        /**
         * Stores the given list reference itself and notifies observers so the ListView rebuilds
         * its rows. A null list shows as an empty list.
         */
        public final void setTraining(final List trainingQueue) {

            if (null == trainingQueue) {
                this.trainingQueue = Collections.emptyList();
            } else {
                this.trainingQueue = trainingQueue;
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Progress is the share of the training period already used. With start 0, end 1000 and now
     * 250: remaining is 750, total is 1000, and progress is 100 - 75 = 25. Multiplying by 100
     * before dividing keeps the whole long precision. A zero-length period gives 0 instead of
     * dividing by zero.
     */
    static void renderCurrentTrainingRow(final View view, final SkillInTraining skillTraining) {

        final long now = System.currentTimeMillis();
        final long end = skillTraining.getTrainingEndTime();
        final long start = skillTraining.getTrainingStartTime();

        final long remaining = end - now;
        final long total = end - start;

        final int progress;
        if (0 == total) {
            progress = 0;
        } else {
            progress = 100 - (int) (100 * remaining / total);
        }

        ((TextView) view.findViewById(R.id.trainingRowRemainingText)).setText(FormatHelper.Duration
                .LONG(remaining) + " (" + progress + "%)");
        TextView endsView = ((TextView) view.findViewById(R.id.trainingRowEndsText));
        endsView.setText("Ends " + FormatHelper.DateTime.MEDIUM(skillTraining.getTrainingEndTime()));
        endsView.setVisibility(View.VISIBLE);

        final ProgressBar progressBar = ((ProgressBar) view
                .findViewById(R.id.trainingRowTimeProgress));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(progress);

        final ImageView levelView = ((ImageView) view.findViewById(R.id.trainingRowLevel));

        // Alternate the level icon between its plain and highlighted state on each render
        final Boolean flashOff = (Boolean) levelView.getTag();
        // A view whose tag was never set has a null tag, so its first render shows the level plus
        // 100. The tag stays on recycled views, so the flashing carries on across redraws.
        if (Boolean.TRUE.equals(flashOff)) {
            levelView.setImageLevel(skillTraining.getTrainingLevel());
            levelView.setTag(Boolean.FALSE);
        } else {
            levelView.setImageLevel(skillTraining.getTrainingLevel() + 100);
            levelView.setTag(Boolean.TRUE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's layout fixed. Setting the tag to FALSE means
     * that, if this view is later reused for the current training, its first frame shows the level
     * plus 100.
     */
    static void renderDisabledTrainingRow(final View view, final SkillInTraining skillTraining) {

        ((TextView) view.findViewById(R.id.trainingRowRemainingText)).setText("");
        view.findViewById(R.id.trainingRowTimeProgress).setVisibility(View.INVISIBLE);
        ImageView levelView = ((ImageView) view.findViewById(R.id.trainingRowLevel));
        levelView.setImageLevel(skillTraining.getTrainingLevel() - 1);
        levelView.setTag(Boolean.FALSE);
        view.findViewById(R.id.trainingRowEndsText).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the full planned length rather than a countdown. For example, a start of 10:00 and an
     * end of 12:30 displays two and a half hours. The level icon stays at the level plus 100 and
     * the flash tag is not touched.
     */
    static void renderTrainingRow(final View view, final SkillInTraining skillTraining) {

        final long duration = skillTraining.getTrainingEndTime()
                - skillTraining.getTrainingStartTime();

        ((TextView) view.findViewById(R.id.trainingRowRemainingText))
                .setText(FormatHelper.Duration.LONG(duration));
        final TextView endsView = ((TextView) view.findViewById(R.id.trainingRowEndsText));
        endsView.setText("Ends " + FormatHelper.DateTime.MEDIUM(skillTraining.getTrainingEndTime()));
        endsView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.trainingRowTimeProgress).setVisibility(View.INVISIBLE);
        ((ImageView) view.findViewById(R.id.trainingRowLevel)).setImageLevel(skillTraining
                .getTrainingLevel() + 100);
    }

    /**
     * Fills the header views. Only the progress bar is null-checked, so the layout must contain
     * the four text views. The bar is reset to 0 out of 100 first, so it reads empty when nothing
     * is training.
     */
    private static void updateTrainingTime(final View view, final JeevesCharacter character) {

        final TextView skillName = (TextView) view.findViewById(R.id.trainingSkillText);
        final TextView skillTime = (TextView) view.findViewById(R.id.trainingSkillTimeText);
        final TextView queueTime = (TextView) view.findViewById(R.id.trainingRemainingText);
        final TextView queueEnd = (TextView) view.findViewById(R.id.trainingEndText);
        final ProgressBar trainingQueueProgressView = (ProgressBar) view
                .findViewById(R.id.trainingProgress);

        if (trainingQueueProgressView != null) {
            trainingQueueProgressView.setProgress(0);
            trainingQueueProgressView.setMax(100);
        }

        final SkillInTraining training = character.getCurrentTraining();

        if (null == training) {
            // Sets white explicitly because the training branch gives this view a duration-based
            // colour, and a reused view would otherwise keep it.
            queueTime.setTextColor(Color.WHITE);
            queueTime.setText("Not Training.");
            queueEnd.setText("");
            skillName.setText("");
            skillTime.setText("");

        } else {
            skillTime.setText(FormatHelper.Duration.LONG(training.getTrainingEndTime()
                    - System.currentTimeMillis()));
            skillName.setText(training.getTrainingName() + " " + training.getTrainingLevel());

            final long now = System.currentTimeMillis();
            // Time left in the whole queue, not in the current skill. It drives the remaining
            // text, the progress bar and the colour of both the remaining and end texts.
            final long time = character.getTrainingQueueEndTime() - now;
            queueEnd.setText("Queue ends on "
                    + FormatHelper.DateTime.MEDIUM(character.getTrainingQueueEndTime()));

            if (trainingQueueProgressView != null) {
                // The bar measures the queue's remaining time against one day. For example, 12
                // hours left gives 50, and 30 hours gives 125, which is capped to 100.
                final long queueProgress = time * 100 / (24 * 3600 * 1000);
                if (queueProgress > 100) {
                    trainingQueueProgressView.setProgress(100);
                } else {
                    trainingQueueProgressView.setProgress((int) queueProgress);
                }
            }

            final int durationColor = FormatHelper.getDurationColor(time);
            queueEnd.setTextColor(durationColor);
            queueTime.setText(FormatHelper.Duration.LONG(time));
            queueTime.setTextColor(durationColor);
        }
    }

    private ListView trainingListView;
    private CharacterTrainingAdapter trainingAdapter;
    /**
     * Package-private and read only when a click happens. Setting it after onCreateView still
     * takes effect for both click handlers.
     */
    OnClickListener listener;
    private JeevesCharacter character;
    private View trainingView;

    public CharacterTrainingFragment() {

        super();
        this.trainingListView = null;
        this.trainingAdapter = null;
        this.listener = null;
        this.character = null;
    }

    /**
     * onCreateView runs before this callback, so trainingListView is already known. The adapter is
     * created only when the layout contains a list; before that, setCharacter updates only the
     * header.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (trainingListView != null) {
            this.trainingAdapter = new CharacterTrainingAdapter(this.getActivity());
            trainingListView.setAdapter(this.trainingAdapter);
        } else {
            trainingAdapter = null;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Kept in a field because updateTrainingTime and the three visibility setters look up
        // their child views through it.
        this.trainingView = inflater.inflate(R.layout.f_character_training, container, false);

        this.trainingView.setOnClickListener(new View.OnClickListener() {

            public final void onClick(final View v) {

                if (null != CharacterTrainingFragment.this.listener) {
                    CharacterTrainingFragment.this.listener.onTrainingViewSelected(v);
                }
            }
        });

        this.trainingListView = (ListView) this.trainingView.findViewById(R.id.trainingList);

        if (this.trainingListView != null) {
            this.trainingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public final void onItemClick(final AdapterView parent, final View view,
                        final int position, final long id) {

                    if (CharacterTrainingFragment.this.listener != null) {
                        CharacterTrainingFragment.this.listener.onSkillTrainingSelected(id);
                    }
                }

            });
        }

        return this.trainingView;
    }

    /**
     * Redraws from the stored character. invalidateViews makes each visible row render again
     * without changing the adapter's data.
     */
    public final void onTimerUpdate() {

        updateTrainingTime(trainingView, this.character);

        if (trainingListView != null) {
            trainingListView.invalidateViews();
        }
    }

    public final void setCharacter(final JeevesCharacter character) {

        this.character = character;
        if (null != trainingAdapter) {
            // The adapter never gets the character's list itself. It receives a new list built on
            // each call.
            final List trainingQueue = character.getTrainingQueue();

            final List strippedTrainingQueue = new LinkedList();
            final long now = System.currentTimeMillis();
            for (final Iterator training = trainingQueue.iterator(); training.hasNext();) {
                final SkillInTraining skill = (SkillInTraining) training.next();
                // Skips entries that finished before now. An entry with an end time of 0 is kept
                // so that it can appear as a disabled row.
                if (0 != skill.getTrainingEndTime() && skill.getTrainingEndTime() < now) {
                    continue;
                }
                strippedTrainingQueue.add(skill);
            }

            this.trainingAdapter.setTraining(strippedTrainingQueue);
            this.trainingAdapter.notifyDataSetChanged();
        }

        updateTrainingTime(trainingView, this.character);
    }

    public final void setOnClickListener(final OnClickListener listener) {

        this.listener = listener;
    }

    public final void setTrainingInfoIconVisible(final boolean visible) {

        if (this.trainingView != null) {
            final ImageView infoIcon = (ImageView) this.trainingView
                    .findViewById(R.id.characterTrainingInfoIcon);
            if (null != infoIcon) {
                // INVISIBLE keeps the icon's space in the layout. The list and progress setters
                // below use GONE, which removes their space. Each setter does nothing before
                // onCreateView or when the layout lacks the view.
                infoIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public final void setTrainingListVisible(final boolean visible) {

        if (this.trainingView != null) {
            final View trainingListView = this.trainingView.findViewById(R.id.trainingList);
            if (null != trainingListView) {
                trainingListView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void setTrainingProgressVisible(final boolean visible) {

        if (this.trainingView != null) {
            final View trainingProgressView = this.trainingView.findViewById(R.id.trainingProgress);
            if (null != trainingProgressView) {
                trainingProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
