/*
 * Runs a configured ClassSubmitJob as a submit step after the inherited submit logic, and stores
 * that job as a child XML element. execute first delegates to the superclass; a MismatchException
 * from it ends the call quietly, otherwise a new Calculator carrying the report, the table data
 * source and the parameter map is handed to the job. The connection accessors keep no state.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ClassSubmitJob;
import com.fr.data.TableDataSource;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;

import java.sql.Connection;
import java.util.Map;

public class WClassSubmiter extends AbstractSubmiter implements WClassSubmiterProvider{
	private ClassSubmitJob classSubmitJob = new ClassSubmitJob();
	
	public void execute(Report tempReport, TableDataSource tableDataSource, Map parameterMap)
	throws Exception {
		try {
			super.execute(tempReport, tableDataSource, parameterMap);
		} catch (MismatchException e) {
			return;
		}
		if(classSubmitJob != null) {   
			Calculator cal = Calculator.createCalculator();
	        cal.setAttribute(DMLReport.class, tempReport);
	        cal.setAttribute(TableDataSource.class, tableDataSource);	        
	        // Pushing the parameter map as a name space lets the job's formulas resolve request
	        // parameters by name.
	        cal.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
	            
	        classSubmitJob.doJob(cal);
	    }
	}
	
	public ClassSubmitJob getClassSubmitJob() {
		return classSubmitJob;
	}

	public void setClassSubmitJob(ClassSubmitJob classSubmitJob) {
		this.classSubmitJob = classSubmitJob;
	}

	public Connection getConnection() {
		return null;
	}

	public void setConnection(Connection connection) {
		
	}

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        
        // Only a child node tagged ClassSubmitJob replaces the job; any other tag leaves the
        // current job, by default the instance from the field initializer.
        if (reader.isChildNode()){
            String tagName = reader.getTagName();
            if ("ClassSubmitJob".equals(tagName)){
                ClassSubmitJob job = new ClassSubmitJob();
                reader.readXMLObject(job);
                this.classSubmitJob = job;       
            }	
        }
        
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        
        // A null job writes no element, so a later readXML into a new instance keeps the
        // default-constructed job.
        if (this.classSubmitJob != null){
            writer.startTAG("ClassSubmitJob");
            this.classSubmitJob.writeXML(writer);
            writer.end();
        }
        
    }

}
