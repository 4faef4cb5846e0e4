package com.fr.report.write;

import com.fr.data.ClassVerifyJob;
import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.VerifierProvider;

import java.io.Serializable;

/**
 * A check of written values made by a user class (a ClassVerifyJob): the class runs over the
 * written rows and gives its own messages.
 */
public class WClassVerifier implements Verifier, VerifierProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The verifier starts with an empty job so it can be set up in place, but setClassVerifyJob
     * can still set the job to null.
     */
    private ClassVerifyJob classVerifyJob = new ClassVerifyJob();

    public ClassVerifyJob getClassVerifyJob() {
        return classVerifyJob;
    }

    public void setClassVerifyJob(ClassVerifyJob classVerifyJob) {
        this.classVerifyJob = classVerifyJob;
    }

    /**
     * A verifier that names its class.
     */
    public boolean isValid() {
        return classVerifyJob != null && StringUtils.isNotBlank(classVerifyJob.getClassName());
    }

    /**
     * Runs the class over the written rows (the calculator sees the written sheet).
     */
    public void verify(Calculator calculator) throws Exception {
        // Without a class name nothing runs, and the type and message stay whatever the job
        // already held.
        if (isValid()) {
            classVerifyJob.doJob(calculator);
        }
    }

    public int getType() {
        // With no job the verifier reads as type 0 (passed), and getMessage gives an empty
        // message.
        return classVerifyJob == null ? 0 : classVerifyJob.getType();
    }

    public String getMessage() {
        return classVerifyJob == null ? "" : classVerifyJob.getMessage();
    }

    /**
     * The class's messages name no cells of their own.
     */
    public String[] getColumnRows() {
        return null;
    }

    public void readXML(XMLableReader reader) {
        // The job is read into a new object and only then set, so no values from the old job carry
        // over.
        if (reader.isChildNode() && "ClassVerifyJob".equals(reader.getTagName())) {
            ClassVerifyJob job = new ClassVerifyJob();
            reader.readXMLObject(job);
            classVerifyJob = job;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (classVerifyJob != null) {
            writer.startTAG("ClassVerifyJob");
            classVerifyJob.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WClassVerifier v = (WClassVerifier) super.clone();
        if (classVerifyJob != null) {
            // The job is cloned so the copy's run results don't write into this verifier's job.
            v.classVerifyJob = (ClassVerifyJob) classVerifyJob.clone();
        }
        return v;
    }

    public boolean equals(Object obj) {
        return obj instanceof WClassVerifier && ComparatorUtils.equals(classVerifyJob, ((WClassVerifier) obj).classVerifyJob);
    }

    public int hashCode() {
        // A constant hash agrees with equals whatever the job's own hashCode does.
        return 1;
    }
}
