/*
 * Builds the lineup and statistics panel for one match. The constructor inflates the panel layout,
 * fetches localised labels from the application object and asks LineupJsonParser for the data of
 * the given match id, keeping the result in lineup. getLineUpLayout fills each container of the
 * panel from that data, hides sections that have nothing to show, and returns the same root view.
 * Player rows get small icons chosen by matching the passed Event list against player names, plus
 * substitution icons taken from each team's subs array. Each call appends rows again, so call
 * getLineUpLayout once per instance.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class LineUp {

    /**
     * A text view that draws a horizontal bar over its text, whose length is one side's share of a
     * + b. With left set, the bar is red fading to black and anchored to the right edge; otherwise
     * it is blue fading to black and anchored to the left edge. Both values start at 1, so until
     * the caller sets real values the bar covers half the width.
     */
    static public class CustomTextView extends TextView {
        /**
         * Chooses which edge the bar is anchored to and which colour it uses; false by default.
         */
        public boolean left;
        /**
         * Raw values for the left side (a) and the right side (b). Only their ratio matters: a
         * left view draws a's share and any other view draws b's share.
         */
        public float a, b;

        /**
         * All three constructors set the same defaults, so the view behaves the same whether it is
         * built in code or inflated from XML.
         */
        public CustomTextView(Context context) {
            super(context);
            a = 1;
            b = 1;
            left = false;
        }

        public CustomTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            a = 1;
            b = 1;
            left = false;
        }

        public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            a = 1;
            b = 1;
            left = false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The text is drawn first, so the bar is painted on top of it.
            super.onDraw(canvas);
            Paint p = new Paint();
            Rect rect;

            int start_color, end_color;
            // The bar is inset by one eighth of the height at the top and bottom. For a view 40 px
            // high, m = 5, so the bar spans y = 5 to 35.
            final int factor = 8;
            float m = ((float) this.getHeight()) / (factor);
            int top = Math.round(m);
            int bottom = this.getHeight() - Math.round(m);
            if (left) {
                // The bar width is width*a/(a+b), measured back from the right edge. Example:
                // width 200, a = 60 and b = 40 give l = 200 - 120 = 80, so the bar covers x =
                // 80..200.
                float l = this.getWidth() - (this.getWidth() * a) / (a + b);
                rect = new Rect(Math.round(l), top, this.getWidth(), bottom);
                start_color = Color.RED;
                end_color = Color.BLACK;
            } else {
                // The bar width is width*b/(a+b), measured from the left edge. With width 200 and
                // b = 40 out of 100, l = 80 and the bar covers x = 0..80.
                float l = (this.getWidth() * b) / (a + b);
                rect = new Rect(0, top, Math.round(l), bottom);
                start_color = Color.BLUE;
                end_color = Color.BLACK;
            }
            // When both values are zero the shares above have no meaning, so the rectangle
            // collapses to zero width at the right edge and nothing visible is drawn.
            if ((a + b) == 0) {
                rect = new Rect(this.getWidth(), 0, this.getWidth(), this.getHeight());
            }

            // The vertical gradient runs from the side colour at mid-height (integer half of the
            // height) to black at the bottom. MIRROR reflects it above the middle, so the bar is
            // coloured in the centre and dark at both the top and the bottom.
            Shader shader = new LinearGradient(0, this.getHeight() / 2, 0, this.getHeight(), start_color, end_color, Shader.TileMode.MIRROR);
            p.setShader(shader);

            canvas.drawRect(rect, p);

        }
    }

    private LineupJsonParser parser;
    /**
     * The parsed match data. getLineUpLayout and isLineUpLoaded treat null as having no data at
     * all.
     */
    private LineupJsonParser.LineUpData lineup;
    private Context context;
    /**
     * Root of the inflated panel. Every add method looks up its container inside this view, and
     * getLineUpLayout returns it.
     */
    private LinearLayout main_layout;
    /**
     * The application object, used here only as the source of localised strings.
     */
    ApplicationFootballLiveScores scoresme;
    /**
     * Row labels for the statistics table, looked up once in the constructor and reused by
     * addStatisticsRows.
     */
    private String BALL_POSSESON, SHOTS, SHOTS_ON_GOAL, FAULS, CORNER_KICIKS, OFFSIDE, SAVES;

    /**
     * mid is the match id handed to the parser. All the work, including parsing, happens in this
     * constructor on the caller's thread.
     */
    public LineUp(Context c, int mid) {
        context = c;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so main_layout stays detached until the caller adds the
        // returned view to a hierarchy.
        main_layout = (LinearLayout) inflater.inflate(R.layout.lineup_layout, null);

        // The cast needs the application context to be an ApplicationFootballLiveScores; any other
        // application class throws ClassCastException here.
        scoresme = (ApplicationFootballLiveScores)context.getApplicationContext();
        BALL_POSSESON = scoresme.getLocaledString("BallP");
        SHOTS = scoresme.getLocaledString("Shots");
        SHOTS_ON_GOAL = scoresme.getLocaledString("ShotsOG");
        FAULS = scoresme.getLocaledString("Fouls");
        CORNER_KICIKS = scoresme.getLocaledString("CornerK");
        OFFSIDE = scoresme.getLocaledString("Offside");
        SAVES = scoresme.getLocaledString("Saves");
        ((TextView) main_layout.findViewById(R.id.txtSubstitutionsLabel)).setText(scoresme.getLocaledString("substitutions"));
        ((TextView) main_layout.findViewById(R.id.txtStatisticsLabel)).setText(scoresme.getLocaledString("statistics"));

        parser = new LineupJsonParser();
        // May yield null; every later use of lineup checks for that first.
        lineup = parser.parseJson(mid);
    }

    /**
     * True only when data was parsed and both teams have at least one starting player. Bench,
     * substitution and statistics data do not count.
     */
    public boolean isLineUpLoaded() {
        return lineup != null && lineup.teamA.startingLine.length > 0 && lineup.teamB.startingLine.length > 0;
    }

    /**
     * Fills every section from lineup and returns main_layout. events supplies the icons on player
     * rows and is only read. Each add method writes into its own container, and section headers
     * are hidden afterwards when their data is missing.
     */
    public ViewGroup getLineUpLayout(ArrayList<Event> events) {
        if (lineup != null) {
            addStatisticsRows(lineup);
            addRefefeeAttendance(lineup);
            addTraineeFormation(lineup);
            addTeamA(lineup, events);
            addTeamB(lineup, events);
            addTeamABench(lineup, events);
            addTeamBBench(lineup, events);
            // Merges both teams' substitutions into one array ordered by minute, so the table
            // reads as a timeline of the match.
            LineupJsonParser.Substitution[] subs = sortSubsByMinute(lineup.teamA.subs, lineup.teamB.subs);
            if (subs.length > 0) {
                addSubs(subs);
            } else {
                LinearLayout sh = (LinearLayout) main_layout.findViewById(R.id.lineupSubstitutionsHeader);
                sh.setVisibility(View.GONE);
            }
            // Statistics may exist without starting lines. The team header is hidden if either
            // side is empty, even though the other side's rows were already added.
            if (lineup.teamA.startingLine.length == 0 || lineup.teamB.startingLine.length == 0) {
                LinearLayout sh = (LinearLayout) main_layout.findViewById(R.id.lineupTeamHeader);
                sh.setVisibility(View.GONE);
            }
        } else {
            // With no data at all, every header and container is hidden instead of showing empty
            // frames.
            LinearLayout sh = (LinearLayout) main_layout.findViewById(R.id.lineupStatisticsHeader);
            sh.setVisibility(View.GONE);
            LinearLayout tf = (LinearLayout) main_layout.findViewById(R.id.layoutTraineeFormation);
            tf.setVisibility(View.GONE);
            LinearLayout stat = (LinearLayout) main_layout.findViewById(R.id.lineup_statistics_tl);
            stat.setVisibility(View.GONE);
            LinearLayout ra = (LinearLayout) main_layout.findViewById(R.id.lineupReffAttendance);
            ra.setVisibility(View.GONE);
            LinearLayout shh = (LinearLayout) main_layout.findViewById(R.id.lineupSubstitutionsHeader);
            shh.setVisibility(View.GONE);
            LinearLayout th = (LinearLayout) main_layout.findViewById(R.id.lineupTeamHeader);
            th.setVisibility(View.GONE);
        }
        return main_layout;
    }

    /**
     * Each substitution becomes one table row. team == 1 uses the left row layout in column 0, and
     * any other value uses the right layout in column 1. A separator goes before the first row and
     * after every row.
     */
    private void addSubs(LineupJsonParser.Substitution[] subs) {
        TableLayout team_tl = (TableLayout) main_layout.findViewById(R.id.lineup_subs_tl);
        addSeparator(team_tl);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < subs.length; i++) {
            if (subs[i].team == 1) {
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_left_team_subs_row1, null);
                TextView player_out = (TextView) row.findViewById(R.id.lineup_sub_out_l);
                player_out.setText(subs[i].out);
                TextView player_in = (TextView) row.findViewById(R.id.lineup_sub_in_l);
                player_in.setText(subs[i].in);
                TextView min = (TextView) row.findViewById(R.id.lineup_sub_min_l);
                // The minute is shown with a trailing apostrophe, so 67 is shown as 67'.
                min.setText(subs[i].min + "'");
                TableRow tr = new TableRow(context);
                tr.addView(row, 0);
                team_tl.addView(tr);
            } else {
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_right_team_subs_row, null);
                TextView player_out = (TextView) row.findViewById(R.id.lineup_sub_out_r);
                player_out.setText(subs[i].out);
                TextView player_in = (TextView) row.findViewById(R.id.lineup_sub_in_r);
                player_in.setText(subs[i].in);
                TextView min = (TextView) row.findViewById(R.id.lineup_sub_min_r);
                min.setText(subs[i].min + "'");
                TableRow tr = new TableRow(context);
                // An empty view fills column 0, so team B's row lands in the second column of the
                // table. It is 0 px high, or it would take all the spare height of a tall screen.
                tr.addView(new View(context), 0, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0));
                tr.addView(row, 1);
                team_tl.addView(tr);
            }
            addSeparator(team_tl);
        }
    }

    /**
     * Copies team A's substitutions and then team B's into a new array, then sorts it by min.
     * Arrays.sort on objects is stable, so at the same minute team A's entries stay ahead of team
     * B's and keep their input order. Two empty inputs give an empty array.
     */
    private LineupJsonParser.Substitution[] sortSubsByMinute(LineupJsonParser.Substitution[] ta, LineupJsonParser.Substitution[] tb) {
        LineupJsonParser.Substitution[] subs = new LineupJsonParser.Substitution[ta.length + tb.length];
        int j = 0;
        for (int i = 0; i < ta.length; i++) {
            subs[j++] = ta[i];
        }
        for (int i = 0; i < tb.length; i++) {
            subs[j++] = tb[i];
        }
        Comparator<LineupJsonParser.Substitution> comp = new Comparator<LineupJsonParser.Substitution>() {
            @Override
            public int compare(LineupJsonParser.Substitution s1, LineupJsonParser.Substitution s2) {
                // A numeric three-way comparison: 45 against 60 gives -1, and equal minutes give
                // 0.
                return (s1.min < s2.min ? -1 : (s1.min == s2.min ? 0 : 1));
            }
        };
        Arrays.sort(subs, comp);
        return subs;
    }

    /**
     * Builds one line with the referee and the attendance, each as a localised label, " - " and
     * the value. The referee is skipped when it is "n/a" or "-", and the attendance only when it
     * is "n/a". With both present the text reads label - referee / label - attendance. With
     * neither present the whole row is hidden.
     */
    private void addRefefeeAttendance(LineupJsonParser.LineUpData lineup) {
        String text = null;
        if (!"n/a".equals(lineup.referre) && !"-".equals(lineup.referre)) {
            text = scoresme.getLocaledString("referee") + " - " + lineup.referre;
        }
        if (!"n/a".equals(lineup.attend)) {
            if (text != null) {
                text += " / ";
                text += scoresme.getLocaledString("attendance") + " - " + lineup.attend;
            } else {
                text = scoresme.getLocaledString("attendance") + " - " + lineup.attend;
            }
        }
        if (text != null) {
            TextView tv = (TextView) main_layout.findViewById(R.id.txtReffAttendance);
            tv.setText(text);
        } else {
            ((LinearLayout) main_layout.findViewById(R.id.lineupReffAttendance)).setVisibility(View.GONE);
        }
    }

    /**
     * Team names are always set. Coach and formation are shown for both teams together, but only
     * team A's coach decides this: if it is null or "n/a", the whole block is hidden even when
     * team B has values.
     */
    private void addTraineeFormation(LineupJsonParser.LineUpData lineup) {
        TextView tv_left_name = (TextView) main_layout.findViewById(R.id.txtlineupTeamAName);
        tv_left_name.setText(lineup.teamA.TeamName);
        TextView tv_right_name = (TextView) main_layout.findViewById(R.id.txtlineupTeamBName);
        tv_right_name.setText(lineup.teamB.TeamName);
        if (lineup.teamA.Coach != null && !"n/a".equals(lineup.teamA.Coach)) {
            TextView tv_left_coach = (TextView) main_layout.findViewById(R.id.txtCoachLeftTeam);
            tv_left_coach.setText(lineup.teamA.Coach);

            TextView tv_right_coach = (TextView) main_layout.findViewById(R.id.txtCoachRightTeam);
            tv_right_coach.setText(lineup.teamB.Coach);

            TextView tv_left_formation = (TextView) main_layout.findViewById(R.id.txtFormationLeftTeam);
            tv_left_formation.setText(lineup.teamA.Formation);

            TextView tv_right_formation = (TextView) main_layout.findViewById(R.id.txtFormationRightTeam);
            tv_right_formation.setText(lineup.teamB.Formation);
        } else {
            ((LinearLayout) main_layout.findViewById(R.id.layoutTraineeFormation)).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per starting player of team A, with separators around the rows. Each entry must
     * read "number:name"; an entry without a colon throws ArrayIndexOutOfBoundsException when s[1]
     * is read.
     */
    private void addTeamA(LineupJsonParser.LineUpData lineup, ArrayList<Event> events) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // add starting line
        LinearLayout team_ll = (LinearLayout) main_layout.findViewById(R.id.lineup_teamA);
        String[] team = lineup.teamA.startingLine;
        // The leading separator is added only when there are rows, so an empty lineup leaves the
        // container empty.
        if (team.length > 0) addSeparator(team_ll);
        for (int i = 0; i < team.length; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_left_team_row, null);
            // Splits on every colon: "10:Name" gives number "10" and name "Name", and any text
            // after a second colon is dropped.
            String[] s = team[i].split(":");
            String name = s[1].trim();
            String number = s[0].trim();
            TextView player_name = (TextView) row.findViewById(R.id.lineup_player_name_l);
            player_name.setText(name);
            TextView player_num = (TextView) row.findViewById(R.id.lineup_player_num_l);
            player_num.setText(number);

            // add images for the player's goals, penalties and cards
            ArrayList<Integer> images = getImageForEvent(events, name, Event.LeftClub);
            for (int j = 0; j < images.size(); j++) {
                ImageView v = new ImageView(context);
                v.setBackgroundResource(images.get(j));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 2;
                lp.rightMargin = 2;
                // Inserting at index 0 puts each icon before the row's own views and before the
                // icon added just before it, so the icons appear in reverse event order.
                row.addView(v, 0, lp);
            }
            // Only the first substitution that takes this player off adds an icon. It is inserted
            // last at index 0, so it sits leftmost in the row.
            for (int j = 0; j < lineup.teamA.subs.length; j++) {
                if (name.equals(lineup.teamA.subs[j].out)) {
                    ImageView v = new ImageView(context);
                    v.setBackgroundResource(R.drawable.substout1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 2;
                    lp.rightMargin = 2;
                    row.addView(v, 0, lp);
                    break;
                }
            }
            team_ll.addView(row);
            addSeparator(team_ll);
        }
    }

    /**
     * Works like addTeamA for team B, except that icons are inserted from index 2 onwards, after
     * the first two children of the right row layout. The icons keep event order, and the
     * substitution icon follows them.
     */
    private void addTeamB(LineupJsonParser.LineUpData lineup, ArrayList<Event> events) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // add starting line
        LinearLayout team_ll = (LinearLayout) main_layout.findViewById(R.id.lineup_teamB);
        String[] team = lineup.teamB.startingLine;
        // As for team A, the leading separator is added only when team B has starting players.
        if (team.length > 0) addSeparator(team_ll);
        for (int i = 0; i < team.length; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_right_team_row, null);
            String[] s = team[i].split(":");
            String name = s[1].trim();
            String number = s[0].trim();
            TextView player_name = (TextView) row.findViewById(R.id.lineup_player_name_r);
            player_name.setText(name);
            TextView player_num = (TextView) row.findViewById(R.id.lineup_player_num_r);
            player_num.setText(number);

            // add images for the player's goals, penalties and cards
            ArrayList<Integer> images = getImageForEvent(events, name, Event.RightClub);
            // x is the next insert position. Both loops share it, so the substitution-out icon
            // lands after the event icons.
            int x = 2;
            for (int j = 0; j < images.size(); j++) {
                ImageView v = new ImageView(context);
                v.setBackgroundResource(images.get(j));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 2;
                lp.rightMargin = 2;
                row.addView(v, x++, lp);
            }
            for (int j = 0; j < lineup.teamB.subs.length; j++) {
                if (name.equals(lineup.teamB.subs[j].out)) {
                    ImageView v = new ImageView(context);
                    v.setBackgroundResource(R.drawable.substout1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 2;
                    lp.rightMargin = 2;
                    row.addView(v, x++, lp);
                    break;
                }
            }
            team_ll.addView(row);
            addSeparator(team_ll);
        }
    }

    /**
     * Adds team A's bench, using the same "number:name" rule as the starting line. A player who
     * came on gets a substitution-in icon, matched on subs[].in, before the event icons are added.
     * Because both are inserted at index 0, the event icons end up left of the substitution icon,
     * in reverse event order.
     */
    private void addTeamABench(LineupJsonParser.LineUpData lineup, ArrayList<Event> events) {
        LinearLayout team_ll = (LinearLayout) main_layout.findViewById(R.id.lineup_teamA_bench);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] team = lineup.teamA.bench;
        if (team.length > 0) addSeparator(team_ll);
        for (int i = 0; i < team.length; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_left_team_row, null);
            String[] s = team[i].split(":");
            String name = s[1].trim();
            String number = s[0].trim();
            TextView player_name = (TextView) row.findViewById(R.id.lineup_player_name_l);
            player_name.setText(name);
            TextView player_num = (TextView) row.findViewById(R.id.lineup_player_num_l);
            player_num.setText(number);

            for (int j = 0; j < lineup.teamA.subs.length; j++) {
                if (name.equals(lineup.teamA.subs[j].in)) {
                    ImageView v = new ImageView(context);
                    v.setBackgroundResource(R.drawable.substin1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 2;
                    lp.rightMargin = 2;
                    row.addView(v, 0, lp);
                    break;
                }
            }

            // add images for the player's goals, penalties and cards
            ArrayList<Integer> images = getImageForEvent(events, name, Event.LeftClub);
            for (int j = 0; j < images.size(); j++) {
                ImageView v = new ImageView(context);
                v.setBackgroundResource(images.get(j));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 2;
                lp.rightMargin = 2;
                row.addView(v, 0, lp);
            }

            team_ll.addView(row);
            addSeparator(team_ll);
        }
    }

    /**
     * Adds team B's bench. Icons are inserted from index 2 onwards in the order they are added, so
     * the substitution-in icon comes first and the event icons follow in event order.
     */
    private void addTeamBBench(LineupJsonParser.LineUpData lineup, ArrayList<Event> events) {
        LinearLayout team_ll = (LinearLayout) main_layout.findViewById(R.id.lineup_teamB_bench);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] team = lineup.teamB.bench;
        if (team.length > 0) addSeparator(team_ll);
        for (int i = 0; i < team.length; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.lineup_right_team_row, null);
            String[] s = team[i].split(":");
            String name = s[1].trim();
            String number = s[0].trim();
            TextView player_name = (TextView) row.findViewById(R.id.lineup_player_name_r);
            player_name.setText(name);
            TextView player_num = (TextView) row.findViewById(R.id.lineup_player_num_r);
            player_num.setText(number);

            int x = 2;
            for (int j = 0; j < lineup.teamB.subs.length; j++) {
                if (name.equals(lineup.teamB.subs[j].in)) {
                    ImageView v = new ImageView(context);
                    v.setBackgroundResource(R.drawable.substin1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 2;
                    lp.rightMargin = 2;
                    row.addView(v, x++, lp);
                    break;
                }
            }

            // add images for the player's goals, penalties and cards
            ArrayList<Integer> images = getImageForEvent(events, name, Event.RightClub);
            for (int j = 0; j < images.size(); j++) {
                ImageView v = new ImageView(context);
                v.setBackgroundResource(images.get(j));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 2;
                lp.rightMargin = 2;
                row.addView(v, x++, lp);
            }

            team_ll.addView(row);
            addSeparator(team_ll);
        }
    }

    /**
     * Returns drawable ids, in event order, for the events of one club that belong to the named
     * player; events whose type has no image are skipped. An event matches by a prefix test on the
     * full name, or, for penalty events only, by a prefix test on the short form built by
     * playerNamePen.
     */
    private ArrayList<Integer> getImageForEvent(ArrayList<Event> events, String name, int team) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < events.size(); i++) {
            Event e = events.get(i);
            if (team == e.getClub()) {
                // Any event name that begins with the player's full name matches, whatever text
                // follows it.
                if (e.getName().startsWith(name)) {
                    int id = getImage(e.getType());
                    if (id != -1) {
                        ids.add(id);
                    }
                } else if (e.getName().endsWith("(pen.)")) {
                    String[] s = e.getName().split("\\.");
                    if (s.length == 3) {
                        String shortName = playerNamePen(name);
                        System.out.println("--------compare " + e.getName() + ", with: " + shortName);
                        // An empty short form means the name could not be abbreviated, so no
                        // comparison is made.
                        if (!shortName.equals("") && e.getName().startsWith(shortName)) {
                            int id = getImage(e.getType());
                            if (id != -1) {
                                ids.add(id);
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Shortens a two-word name to its initial, a dot, a space and the surname, so "First Last"
     * becomes "F. Last". A name of one word, of three or more words, or one starting with a space
     * (which leaves an empty first piece) gives "".
     */
    private String playerNamePen(String name) {
        String res = "";
        String[] s = name.split(" ");
        if (s.length == 2) {
            if (s[0].length() > 0) {
                res = s[0].charAt(0) + ". " + s[1];
            }
        }
        return res;
    }

    /**
     * Maps an event type code, ignoring case, to a drawable id. Codes with no image return -1,
     * including any code that is not listed, and callers skip that value.
     */
    private int getImage(String type) {
        int id = -1;
        if ("CR".equalsIgnoreCase(type)) {
            // no image for this event type
        } else if ("SC".equalsIgnoreCase(type)) {
            id = R.drawable.scorer;
        } else if ("PN".equalsIgnoreCase(type)) {
            id = R.drawable.penalty;
        } else if ("YC".equalsIgnoreCase(type)) {
            id = R.drawable.ycard;
        } else if ("RC".equalsIgnoreCase(type)) {
            id = R.drawable.rcard;
        } else if ("MP".equalsIgnoreCase(type)) {
            id = R.drawable.missedpenalty;
        } else if ("HR".equalsIgnoreCase(type) ||
                "FR".equalsIgnoreCase(type) ||
                "ER".equalsIgnoreCase(type) ||
                "PP".equalsIgnoreCase(type) ||
                "CN".equalsIgnoreCase(type) ||
                "ST".equalsIgnoreCase(type) ||
                "HT".equalsIgnoreCase(type) ||
                "ET".equalsIgnoreCase(type)){
            // no image for these event types
        } else if ("YR".equalsIgnoreCase(type)) {
            id = R.drawable.yrcard;
        }
        return id;
    }

    /**
     * Appends a full-width divider 1 px high. A new one is inflated on each call because a view
     * can have only one parent. The tables pass through here too, since TableLayout is a
     * LinearLayout.
     */
    private void addSeparator(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View separator = inflater.inflate(R.layout.event_separator, null);
        LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        layout.addView(separator, paramsSeparator);
    }

    /**
     * Adds one row per statistic in a fixed order: possession, shots, shots on goal, fouls,
     * corners, offsides, saves. A row is added only when neither team's value is "n/a". Each row
     * shows team A's bar and value, the localised label, then team B's value and bar. Values are
     * parsed with Integer.valueOf, so they must be plain integers; text such as "55%" throws
     * NumberFormatException.
     */
    private void addStatisticsRows(LineupJsonParser.LineUpData lineup) {
        TableLayout tl = (TableLayout) main_layout.findViewById(R.id.lineup_statistics_tl);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TableRow row1 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
        // Stays true until a row is added; if no statistic was available, the header is hidden at
        // the end.
        boolean no_stat = true;
        if (!"n/a".equals(lineup.teamA.BallP) && !"n/a".equals(lineup.teamB.BallP)) {
            CustomTextView ball_possesion_lt_img = (CustomTextView) row1.findViewById(R.id.content0);
            ball_possesion_lt_img.left = true;
            // Both bars get the same a and b and differ only in left. With possession 60 and 40,
            // the left bar fills 60% of its view and the right bar 40% of its view.
            ball_possesion_lt_img.a = Integer.valueOf(lineup.teamA.BallP);
            ball_possesion_lt_img.b = Integer.valueOf(lineup.teamB.BallP);
            TextView ball_possesion_lt = (TextView) row1.findViewById(R.id.content1);
            ball_possesion_lt.setText(lineup.teamA.BallP);
            TextView ball_possesion = (TextView) row1.findViewById(R.id.content2);
            ball_possesion.setText(BALL_POSSESON);
            TextView ball_possesion_rt = (TextView) row1.findViewById(R.id.content3);
            ball_possesion_rt.setText(lineup.teamB.BallP);
            CustomTextView ball_possesion_rt_img = (CustomTextView) row1.findViewById(R.id.content4);
            ball_possesion_rt_img.left = false;
            ball_possesion_rt_img.a = Integer.valueOf(lineup.teamA.BallP);
            ball_possesion_rt_img.b = Integer.valueOf(lineup.teamB.BallP);
            // The row is attached only inside this branch, so a statistic with missing data leaves
            // no trace in the table.
            tl.addView(row1);
            addSeparator(tl);
            no_stat = false;
        }

        if (!"n/a".equals(lineup.teamA.Shots) && !"n/a".equals(lineup.teamB.Shots)) {
            TableRow row2 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView shots_lt_img = (CustomTextView) row2.findViewById(R.id.content0);
            shots_lt_img.left = true;
            shots_lt_img.a = Integer.valueOf(lineup.teamA.Shots);
            shots_lt_img.b = Integer.valueOf(lineup.teamB.Shots);
            TextView shots_lt = (TextView) row2.findViewById(R.id.content1);
            shots_lt.setText(lineup.teamA.Shots);
            TextView shots = (TextView) row2.findViewById(R.id.content2);
            shots.setText(SHOTS);
            TextView shots_rt = (TextView) row2.findViewById(R.id.content3);
            shots_rt.setText(lineup.teamB.Shots);
            CustomTextView shots_rt_img = (CustomTextView) row2.findViewById(R.id.content4);
            shots_rt_img.left = false;
            shots_rt_img.a = Integer.valueOf(lineup.teamA.Shots);
            shots_rt_img.b = Integer.valueOf(lineup.teamB.Shots);
            tl.addView(row2);
            addSeparator(tl);
            no_stat = false;
        }


        if (!"n/a".equals(lineup.teamA.Shots_on_Goal) && !"n/a".equals(lineup.teamB.Shots_on_Goal)) {
            TableRow row3 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView shots_on_goal_lt_img = (CustomTextView) row3.findViewById(R.id.content0);
            shots_on_goal_lt_img.left = true;
            shots_on_goal_lt_img.a = Integer.valueOf(lineup.teamA.Shots_on_Goal);
            shots_on_goal_lt_img.b = Integer.valueOf(lineup.teamB.Shots_on_Goal);
            TextView shots_on_goal_lt = (TextView) row3.findViewById(R.id.content1);
            shots_on_goal_lt.setText(lineup.teamA.Shots_on_Goal);
            TextView shots_on_goal = (TextView) row3.findViewById(R.id.content2);
            shots_on_goal.setText(SHOTS_ON_GOAL);
            TextView shots_on_goal_rt = (TextView) row3.findViewById(R.id.content3);
            shots_on_goal_rt.setText(lineup.teamB.Shots_on_Goal);
            CustomTextView shots_on_goal_rt_img = (CustomTextView) row3.findViewById(R.id.content4);
            shots_on_goal_rt_img.left = false;
            shots_on_goal_rt_img.a = Integer.valueOf(lineup.teamA.Shots_on_Goal);
            shots_on_goal_rt_img.b = Integer.valueOf(lineup.teamB.Shots_on_Goal);
            tl.addView(row3);
            addSeparator(tl);
            no_stat = false;
        }

        if (!"n/a".equals(lineup.teamA.Fouls) && !"n/a".equals(lineup.teamB.Fouls)) {
            TableRow row4 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView fouls_lt_img = (CustomTextView) row4.findViewById(R.id.content0);
            fouls_lt_img.left = true;
            fouls_lt_img.a = Integer.valueOf(lineup.teamA.Fouls);
            fouls_lt_img.b = Integer.valueOf(lineup.teamB.Fouls);
            TextView fauls_lt = (TextView) row4.findViewById(R.id.content1);
            fauls_lt.setText(lineup.teamA.Fouls);
            TextView fauls = (TextView) row4.findViewById(R.id.content2);
            fauls.setText(FAULS);
            TextView fauls_rt = (TextView) row4.findViewById(R.id.content3);
            fauls_rt.setText(lineup.teamB.Fouls);
            CustomTextView fauls_rt_img = (CustomTextView) row4.findViewById(R.id.content4);
            fauls_rt_img.left = false;
            fauls_rt_img.a = Integer.valueOf(lineup.teamA.Fouls);
            fauls_rt_img.b = Integer.valueOf(lineup.teamB.Fouls);
            tl.addView(row4);
            addSeparator(tl);
            no_stat = false;
        }


        if (!"n/a".equals(lineup.teamA.Corner_Kicks) && !"n/a".equals(lineup.teamB.Corner_Kicks)) {
            TableRow row5 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView corner_kicks_lt_img = (CustomTextView) row5.findViewById(R.id.content0);
            corner_kicks_lt_img.left = true;
            corner_kicks_lt_img.a = Integer.valueOf(lineup.teamA.Corner_Kicks);
            corner_kicks_lt_img.b = Integer.valueOf(lineup.teamB.Corner_Kicks);
            TextView corner_kicks_lt = (TextView) row5.findViewById(R.id.content1);
            corner_kicks_lt.setText(lineup.teamA.Corner_Kicks);
            TextView corner_kicks = (TextView) row5.findViewById(R.id.content2);
            corner_kicks.setText(CORNER_KICIKS);
            TextView corner_kicks_rt = (TextView) row5.findViewById(R.id.content3);
            corner_kicks_rt.setText(lineup.teamB.Corner_Kicks);
            CustomTextView corner_kicks_rt_img = (CustomTextView) row5.findViewById(R.id.content4);
            corner_kicks_rt_img.left = false;
            corner_kicks_rt_img.a = Integer.valueOf(lineup.teamA.Corner_Kicks);
            corner_kicks_rt_img.b = Integer.valueOf(lineup.teamB.Corner_Kicks);
            tl.addView(row5);
            addSeparator(tl);
            no_stat = false;
        }

        if (!"n/a".equals(lineup.teamA.Offside) && !"n/a".equals(lineup.teamB.Offside)) {
            TableRow row6 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView offside_lt_img = (CustomTextView) row6.findViewById(R.id.content0);
            offside_lt_img.left = true;
            offside_lt_img.a = Integer.valueOf(lineup.teamA.Offside);
            offside_lt_img.b = Integer.valueOf(lineup.teamB.Offside);
            TextView offside_lt = (TextView) row6.findViewById(R.id.content1);
            offside_lt.setText(lineup.teamA.Offside);
            TextView offside = (TextView) row6.findViewById(R.id.content2);
            offside.setText(OFFSIDE);
            TextView offside_rt = (TextView) row6.findViewById(R.id.content3);
            offside_rt.setText(lineup.teamB.Offside);
            CustomTextView offside_rt_img = (CustomTextView) row6.findViewById(R.id.content4);
            offside_rt_img.left = false;
            offside_rt_img.a = Integer.valueOf(lineup.teamA.Offside);
            offside_rt_img.b = Integer.valueOf(lineup.teamB.Offside);
            tl.addView(row6);
            addSeparator(tl);
            no_stat = false;
        }

        if (!"n/a".equals(lineup.teamA.Saves) && !"n/a".equals(lineup.teamB.Saves)) {
            TableRow row7 = (TableRow) inflater.inflate(R.layout.lineup_statistics_row, tl, false);
            CustomTextView saves_lt_img = (CustomTextView) row7.findViewById(R.id.content0);
            saves_lt_img.left = true;
            saves_lt_img.a = Integer.valueOf(lineup.teamA.Saves);
            saves_lt_img.b = Integer.valueOf(lineup.teamB.Saves);
            TextView saves_lt = (TextView) row7.findViewById(R.id.content1);
            saves_lt.setText(lineup.teamA.Saves);
            TextView saves = (TextView) row7.findViewById(R.id.content2);
            saves.setText(SAVES);
            TextView saves_rt = (TextView) row7.findViewById(R.id.content3);
            saves_rt.setText(lineup.teamB.Saves);
            CustomTextView saves_rt_img = (CustomTextView) row7.findViewById(R.id.content4);
            saves_rt_img.left = false;
            saves_rt_img.a = Integer.valueOf(lineup.teamA.Saves);
            saves_rt_img.b = Integer.valueOf(lineup.teamB.Saves);
            tl.addView(row7);
            addSeparator(tl);
            no_stat = false;
        }
        if(no_stat){
            LinearLayout sh = (LinearLayout) main_layout.findViewById(R.id.lineupStatisticsHeader);
            sh.setVisibility(View.GONE);
        }
    }
}
