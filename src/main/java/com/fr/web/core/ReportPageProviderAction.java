package com.fr.web.core;

/**
 * An action a module adds to the report pages of sessions (ReportSessionIDInfor.regiestProviderAction keeps
 * one per class).
 */
public interface ReportPageProviderAction {
}
