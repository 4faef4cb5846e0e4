package com.fr.web.reportlet;

import com.fr.stable.Actor;
import com.fr.web.core.Reportlet;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet whose actor (page, write, view ...) is fixed when it is made, whatever the
 * request's op says.
 */
public abstract class FixedPolicyReportlet extends Reportlet {

    private Actor actor;

    public FixedPolicyReportlet(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    protected Actor createActor(HttpServletRequest req) {
        // A null actor hands the choice back to the request; setting one fixes it again.
        return actor == null ? super.createActor(req) : actor;
    }
}
