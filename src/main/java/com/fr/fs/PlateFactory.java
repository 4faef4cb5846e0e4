/*
 * Static registry from plate name to FSPlate, held in a HashMap, with helpers that look a plate up
 * by name and forward to it. The relation-class, relation-mapper, privilege-object and
 * module-saving helpers use the lookup result directly, so an unknown name throws
 * NullPointerException there. getTableDataColumnsWithPlateName returns an empty array for an
 * unknown name instead.
 */
package com.fr.fs;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 默认的标准组件工厂
 *
 */
public class PlateFactory {

    /**
     * A HashMap gives no fixed iteration order, so plates are visited in no particular order when
     * iterated.
     */
    private static Map<String, FSPlate> plateMap = new HashMap<String, FSPlate>();

    private PlateFactory() {

    }

    public static Iterator<String> plateNameIterator() {
        return plateMap.keySet().iterator();
    }

    public static Class getRelationClassWithPlateName(String plateName) {
        return getPlateWithPlateName(plateName).getRelationClass();
    }

    public static TableDataDAOControl.ColumnColumn[] getTableDataColumnsWithPlateName(String plateName) {
        if (getPlateWithPlateName(plateName) != null) {
            return getPlateWithPlateName(plateName).getTableDataColumns();
        } else {
            return new TableDataDAOControl.ColumnColumn[0];
        }
    }

    public static void putPlate2Factory(String plateName, FSPlate plate) {
        // Null plates are ignored; putting a second plate under an existing name replaces the
        // first.
        if (plate != null) {
            plateMap.put(plateName, plate);
        }
    }

    public static FSPlate getPlateWithPlateName(String plateName) {
        return plateMap.get(plateName);
    }

    public static RelationFCMapper getRelationFCMapper4Company(String plateName) {
        return getPlateWithPlateName(plateName).getRelationFCMapper4Company();
    }

    public static RelationFCMapper getRelationFCMapper4Custom(String plateName) {
        return getPlateWithPlateName(plateName).getRelationFCMapper4Custom();
    }

    public static Object createPrivilegeObject4Plate(long id, String plateName) {
        return getPlateWithPlateName(plateName).createPrivilegeObject(id);
    }

    public static void savePlate2Module(DAOSession session, long parentId) {
        // Saves the Module held by each registered plate, one session.save per plate.
        for (Iterator iterator = plateNameIterator(); iterator.hasNext(); ) {
            session.save(getPlateWithPlateName((String) iterator.next()).getModule());
        }
    }

    public static void deletePlateModule(DAOSession session, FSPlateConfig fsPlateConfig) {
        // Deletes a Module rebuilt from the config rather than one taken from a registered plate,
        // so the plate need not be in the map.
        Module module = fsPlateConfig.toFSModule();
        if (module != null) {
            session.delete(module);
        }
    }

    public static boolean containsPlate(String plateName) {
        return plateMap.containsKey(plateName);
    }
}
