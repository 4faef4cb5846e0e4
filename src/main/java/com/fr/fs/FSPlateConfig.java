/*
 * Describes one plate by name, description, implementing class name and module ids. It turns that
 * description either into a Module record or into a live FSPlate instance that carries the Module.
 * Equality depends on the plate name alone.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.Module;
import com.fr.general.ComparatorUtils;

public class FSPlateConfig {
    private String plateName;
    private String plateDescription;
    private String plateClassName;
    private long moduleId;
    private long moduleParentId;

    public FSPlateConfig() {
        super();
    }

    public FSPlateConfig(String name, String description, String className, long moduleId, long moduleParentId) {
        this.plateName = name;
        this.plateDescription = description;
        this.plateClassName = className;
        this.moduleId = moduleId;
        this.moduleParentId = moduleParentId;
    }

    public String getPlateName() {
        return this.plateName;
    }


    public String getPlateDescription() {
        return this.plateDescription;
    }


    public String getPlateClassName() {
        return this.plateClassName;
    }


    /**
     * Instantiates the class by reflection through its no-argument constructor. Any failure,
     * including a class that is not an FSPlate, is logged at info level and gives null, so callers
     * must check for null.
     */
    public FSPlate toFSPlate() {
        FSPlate plate = null;
        try {
            plate = (FSPlate) Class.forName(plateClassName).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().info(plateClassName + " not support.");
        }
        if (plate != null) {
            // The plate receives a fresh Module built from this config's name, description and
            // ids.
            plate.setModule(this.toFSModule());
        }
        return plate;
    }

    public Module toFSModule() {
        // A new Module is built on every call; nothing is cached.
        return new Module(this.plateName, this.plateDescription, this.moduleId, this.moduleParentId);
    }

    @Override
    public boolean equals(Object object) {
        // Two configs with the same name are equal even when their class names or module ids
        // differ.
        if (object instanceof FSPlateConfig) return ComparatorUtils.equals(((FSPlateConfig) object).plateName, this.plateName);
        return false;
    }

    public long getModuleId() {
        return this.moduleId;
    }


    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }


    public long getModuleParentId() {
        return this.moduleParentId;
    }


    public void setModuleParentId(long moduleParentId) {
        this.moduleParentId = moduleParentId;
    }
}
