/*
 * Stores process definitions as UTF-8 XML files named after the process inside the "process"
 * folder under the current environment's path. It also reads and writes the collections inside a
 * process: trigger transitions, plain transitions, parameters and tasks. Task and
 * trigger-transition readers create each element's class by reflection from its "class" attribute,
 * then log and skip elements whose class cannot be created. readProcess checks the root tag before
 * filling a new ProcessOB. writeProcess needs a non-empty name because the name becomes the file
 * name.
 */
package com.fr.process.pdl.io;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.io.XMLReadHelper;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProcessIOUtils {
    public static final String PROCESS = "process";    //中控流程存放于WORKDIR之下的文件夹名称
    public static final String TYPE = ".xml";         //中控流程用xml格式存放

    public static void writeTriggerTransitions(ConditionTransition[] conditionTransitions, XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG("TriggerTransitions");
        for (ConditionTransition item : conditionTransitions) {
            item.writeXML(xmlPrintWriter);
        }
        xmlPrintWriter.end();
    }

    public static ConditionTransition[] readTriggerTransitions(XMLableReader reader) {
        // Items are gathered in a HashSet, so file order is not kept and items equal by equals
        // collapse into one.
        final Set set = new HashSet();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if (reader.getTagName().equals("TriggerTransition")) {
                        ConditionTransition item;
                        try {
                            // The class named by the attribute is created through its no-argument
                            // constructor; the three reflective failures are logged by message and
                            // the element is skipped, while other exceptions leave the method.
                            item = (ConditionTransition) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
                            reader.readXMLObject(item);
                            set.add(item);
                        } catch (InstantiationException e) {
                            FRLogger.getLogger().error(e.getMessage());
                        } catch (IllegalAccessException e) {
                            FRLogger.getLogger().error(e.getMessage());
                        } catch (ClassNotFoundException e) {
                            FRLogger.getLogger().error(e.getMessage());
                        }


                    }
                }
            }
        });
        // Returns null, not an empty array, when nothing was read, so callers must test for null;
        // readSetTransition instead returns an empty set.
        if (set.size() < 1) {
            return null;
        } else
            return (ConditionTransition[]) set.toArray(new ConditionTransition[set.size()]);
    }

    public static void writeSetTransition(Set set, XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG("Transitions");
        Iterator transitionImpls = set.iterator();
        while(transitionImpls.hasNext()) {
            TransitionImpl t = (TransitionImpl)transitionImpls.next();
            t.writeXML(xmlPrintWriter);
        }
        xmlPrintWriter.end();
    }

    public static Set readSetTransition(XMLableReader xmlableReader) {
        final Set set = new HashSet();
        xmlableReader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Every child node is read as a TransitionImpl, whatever its tag name.
                if (reader.isChildNode()) {
                    TransitionImpl t = new TransitionImpl();
                    t.readXML(reader);
                    set.add(t);
                }

            }
        });
        return set;
    }

    public static void writeSetParameters(Set set, XMLPrintWriter xmlPrintWriter) {
        // An empty set writes nothing at all, not even an empty element.
        if (set.size() < 1)
            return;
        Parameter[] paras = (Parameter[]) set.toArray(new Parameter[set.size()]);
        StableXMLUtils.writeParameters(xmlPrintWriter, paras);

    }

    public static Set readSetParameters(XMLableReader xmlableReader) {
        // Parameters read from XML are placed in a HashSet, so duplicates by equals collapse and
        // order is lost.
        Parameter[] paras = BaseXMLUtils.readParameters(xmlableReader);
        return new HashSet(Arrays.asList(paras));
    }

    public static void writeSetTasks(Set set, XMLPrintWriter xmlPrintWriter) {
        // As with parameters, an empty task set produces no Tasks element.
        if (set.size() < 1)
            return;
        xmlPrintWriter.startTAG("Tasks");
        Iterator tasks = set.iterator();
        while(tasks.hasNext()) {
            Task t = (Task)tasks.next();
            t.writeXML(xmlPrintWriter);
        }
        xmlPrintWriter.end();
    }

    public static Set readSetTasks(XMLableReader xmlableReader) {
        final Set tasks = new HashSet();
        xmlableReader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only child nodes tagged Task are read; any other child is ignored.
                if (reader.isChildNode() && reader.getTagName().equals("Task")) {
                    String className = reader.getAttrAsString("class", null);
                    try {   //按class属性实例化具体的Task类
                        Task task = (Task) GeneralUtils.classForName(className).newInstance();
                        reader.readXMLObject(task);
                        tasks.add(task);
                    } catch (InstantiationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    } catch (IllegalAccessException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    } catch (ClassNotFoundException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }

            }
        });
        return tasks;
    }

    /**
     * 删除流程文件
     */
    public static void removeProcessFile(String name) throws Exception {
        File f = new File(generatePath(name));
        // A file that does not exist is simply skipped, with no exception.
        if (f.exists())
            f.delete();
    }


    /**
     * 读取流程文件
     */
    public static ProcessOB readProcess(String name) throws Exception {
        InputStream in = getProcessStream(name);
        // A missing file yields null, with an info log written by getProcessStream.
        if (in == null) {
            return null;
        }
        XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
        if (reader == null) {
            return null;
        }
        // The root element must be ProcessOB; any other root tag throws.
        if (!reader.getTagName().equals("ProcessOB")) {
            throw new Exception("Process XML Wrong!");
        }
        ProcessOB process = new ProcessOB();
        reader.readXMLObject(process);
        in.close();
        return process;
    }


    /**
     * 保存流程文件
     */
    public static void writeProcess(ProcessOB process) throws Exception {
        String procName = process.getName();
        // A null or empty name throws before any file or folder is created.
        if (StringUtils.isEmpty(procName)) {
            throw new Exception("Process Name cann't be NULL!");
        }
        OutputStream out = getOutputStream(procName);
        XMLPrintWriter xmlPrintWriter = XMLPrintWriter.create(out);
        process.writeXML(xmlPrintWriter);
        // The XML writer is flushed and closed first, then the underlying stream is flushed and
        // closed.
        xmlPrintWriter.flush();
        xmlPrintWriter.close();
        out.flush();
        out.close();
    }

    private static InputStream getProcessStream(String name) throws Exception {
        File f = new File(generatePath(name));
        if (!f.exists()) {
            FRLogger.getLogger().info("File named " + name + " for process doesn't exsits!");
            return null;
        }
        //流程以xml格式存储
        return new FileInputStream(f);
    }

    private static OutputStream getOutputStream(String name) throws Exception {
        File f = new File(generatePath(name));
        // Missing parent folders are created on the first write; opening a FileOutputStream on an
        // existing file truncates its old content.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        if (!f.exists()) {
            f.createNewFile();
        }
        return new FileOutputStream(f);
    }

    private static String generatePath(String name) {
        // For an environment path /env and name Approve, the path is /env/process/Approve.xml,
        // using the platform separator.
        return FRContext.getCurrentEnv().getPath() + File.separator + PROCESS + File.separator + name + TYPE;
    }

}
