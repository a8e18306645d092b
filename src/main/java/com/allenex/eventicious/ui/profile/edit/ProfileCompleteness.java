/*
 * Computes profile completion as a percentage over four parts, where a part counts once at least
 * one of its values is non-empty. computePercentage works on a stored ProfileEntity.
 * computeSections works on editing sections, counting only multi-line fields and labelling each
 * section that has such fields but none filled. The incompleteSections set persists between calls
 * on the same instance.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.text.TextUtils;
import android.util.Pair;

import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.ui.profile.edit.fields.ProfileField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProfileCompleteness {
    private final Set<ProfileSection> incompleteSections = new HashSet<>();

    public int computePercentage(ProfileEntity profile) {
        List<List<String>> sections = new ArrayList<>(4);

        List<String> personalInfo = new ArrayList<>(4);
        personalInfo.add(profile.getFirstName());
        personalInfo.add(profile.getLastName());
        personalInfo.add(profile.getPhone());
        personalInfo.add(profile.getEmail());
        sections.add(personalInfo);

        List<String> workInfo = new ArrayList<>(2);
        workInfo.add(profile.getCompany());
        workInfo.add(profile.getPosition());
        sections.add(workInfo);

        List<String> regionInfo = new ArrayList<>(3);
        regionInfo.add(profile.getCountry());
        regionInfo.add(profile.getCity());
        regionInfo.add(profile.getAddress());
        sections.add(regionInfo);

        List<String> socialInfo = new ArrayList<>(4);
        socialInfo.add(profile.getFacebook());
        socialInfo.add(profile.getTwitter());
        socialInfo.add(profile.getLinkedIn());
        socialInfo.add(profile.getVk());
        sections.add(socialInfo);

        int completed = 0;
        for (List<String> section : sections) {
            for (String fieldValue : section) {
                if (!TextUtils.isEmpty(fieldValue)) {
                    completed++;
                    break;
                }
            }
        }

        // Each part adds at most one thanks to the break. For example, a filled first name and
        // company with everything else empty give 2 * 100 / 4 = 50.
        return (int) (completed * 100.0f / sections.size());
    }

    public Pair<Integer, List<ProfileSection>> computeSections(List<ProfileSection> sections) {
        return new Pair<>(countCompleted(sections), updateLabels(sections));
    }

    private int countCompleted(List<ProfileSection> sections) {
        if (sections == null || sections.isEmpty()) {
            return 0;
        }

        float completed = 0;
        for (ProfileSection section : sections) {
            for (ProfileField field : section.getFields()) {
                // Only multi-line fields count. The section is marked incomplete at its first such
                // field and unmarked once one of them has text; the break then stops at that
                // field.
                if (field.isMultiLine()) {

                    if (!incompleteSections.contains(section)) {
                        incompleteSections.add(section);
                    }

                    String value = field.getText();
                    if (!TextUtils.isEmpty(value)) {
                        completed++;
                        if (incompleteSections.contains(section)) {
                            incompleteSections.remove(section);
                        }
                        break;
                    }
                }
            }
        }

        // The divisor is fixed at 4, not the list size, so three completed sections give 75
        // however many sections there are.
        return (int) (completed * 100.0f / 4);
    }

    private List<ProfileSection> updateLabels(List<ProfileSection> sections) {
        for (ProfileSection section : sections) {
            if (incompleteSections.contains(section)) {
                // Locale.US keeps the digits ASCII. Sections not marked incomplete get a null
                // label, which clears any old one.
                section.setCompletionLabel(String.format(Locale.US, "+%d%%", 25));
            } else {
                section.setCompletionLabel(null);
            }
        }

        return sections;
    }
}
