/*
 * Turns the result of an MDX query into a flat table of rows and columns. Every public read first
 * calls the subclass's initData, which is expected to fill the shared state through
 * queryValueList. That method opens an olap4j connection for the named data source, runs the
 * statement and passes the cell set to dealValueList, or to dealValueListWithCustom for custom
 * MDX. Both build colList with row-axis names first and column names after, set columnNum, and
 * append one Object[] per output row to valueList. Subclasses decide how row-axis names and
 * dimension names are derived.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.AbstractDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.Position;

public abstract class XMLADataModel extends AbstractDataModel{
	
	/**
	 * 连接的名字
	 */
	private String connectionName;
	/**
	 * MDX语句
	 */
	private String mdxStatement;

	/**
	 * Chooses the handler in queryValueList: true sends the cell set to dealValueListWithCustom,
	 * false to dealValueList.
	 */
	private boolean isCustomMdx = false;
	/**
	 * 数据的值：外部是行，内部是一行中的多列。
	 */
	private List<Object[]> valueList = new ArrayList<Object[]>();
	/**
	 * 列名
	 */
	private List<String> colList = null;
	//总列数, 总列数=行维度+列
	private int columnNum = 0;
	//行坐标轴
	private int axisRows = 1;
	//列坐标轴
	private int axisColumn = 0;
	
	/**
	 * Leaves the connection name and MDX statement null until the setters are called.
	 */
	public XMLADataModel(){
		
	}
	
	/**
	 * Constructor
	 * @param connectionName 连接的名字
	 * @param mdxStatement Mdx语句
	 * @param isCustomMdx 是否是自定义的mdx
	 */
	public XMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdx){
		this.setConnectionName(connectionName);
		this.setMdxStatement(mdxStatement);
		this.setCustomMdx(isCustomMdx);
	}
	
	/**
	 * 获得总列数
	 * @return 总列数
	 */
	public int getColumnCount() throws TableDataException {
		// Every accessor calls initData first, so whether the query runs once or on every call
		// depends only on the subclass's implementation.
		initData();
		return columnNum;
	}

	/**
	 * 获取列名
	 * @param index 位置
	 * @return 列名
	 */
	public String getColumnName(int index) throws TableDataException {
		initData();
		// An index at or past columnNum gives an empty name instead of an exception; a negative
		// index still reaches colList.get and throws.
		if(index >= columnNum){
			return "";
		}
		return colList.get(index);
	}

	/**
	 * 获得总行数
	 * @return 总行数
	 */
	public int getRowCount() throws TableDataException {
		initData();
		return valueList.size();
	}
	
	/**
	 * 获取row与col交叉的值。
	 * @param row 第row行
	 * @param columnIndex 第columnIndex列
	 */
	public Object getValueAt(int row, int columnIndex) throws TableDataException {
		initData();
		// Only the column index is checked: a column past the end gives null, while a row outside
		// valueList throws IndexOutOfBoundsException from the list.
		if(columnIndex >= columnNum){
			return null;
		}
		return valueList.get(row)[columnIndex];
	}

	public void release() throws Exception {
		//什么也不干
	}
	
	/**
	 * 获得数据库连接
	 * @param connectionName 连接名字
	 * @return 数据库连接
	 * @throws Exception 
	 */
	public OlapConnection getConnection(String connectionName) throws Exception {
		//从DatasourceManager中获得 DatabaseConnection
	    XMLADatabaseConnection dbcName =(XMLADatabaseConnection) DatasourceManager.getInstance().getConnection(connectionName);
	    
	    // The data source registered under this name is cast to XMLADatabaseConnection, so a
	    // connection of any other type fails with ClassCastException. Each call opens a new olap4j
	    // connection, and the caller must close it.
	    return dbcName.getOlapConnection();
	}
	
	/**
	 * @return Returns the connectionName.
	 */
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @param connectionName the connectionName to set
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	/**
	 * @return the mdxStatement
	 */
	public String getMdxStatement() {
		return mdxStatement;
	}

	/**
	 * @param mdxStatement the mdxStatement to set
	 */
	public void setMdxStatement(String mdxStatement) {
		this.mdxStatement = mdxStatement;
	}

	/**
	 * @return the isCustomMdx
	 */
	public boolean isCustomMdx() {
		return isCustomMdx;
	}

	/**
	 * @param isCustomMdx the isCustomMdx to set
	 */
	public void setCustomMdx(boolean isCustomMdx) {
		this.isCustomMdx = isCustomMdx;
	}
	
	/**
	 * 获得列名
	 */
	protected void dealColumnName(List<String> columnNameList, String[] rowAxesNames) {
		// Inserting at index col (begin is 0) puts the row names ahead of the list's existing
		// entries and keeps their order: [Sales, Cost] with row names [Year, Region] becomes
		// [Year, Region, Sales, Cost].
		int begin = 0;
		for(int col = 0 ; col < rowAxesNames.length ; col ++){
			columnNameList.add(col+begin, rowAxesNames[col]);
		}
	}

	/**
	 * @return the valueList
	 */
	protected List<Object[]> getValueList() {
		return valueList;
	}
	
	
	protected void clearValueList() {
		valueList.clear();
	}
	
	/**
	 * @return the colList
	 */
	protected List<String> getColList() {
		return colList;
	}
	
	
	/**
	 * 初始化值
	 */
	protected abstract void initData();
	
	/**
	 * Runs the MDX statement and deals its cell set into the value list. The statement and the
	 * connection are always closed; any exception is logged and leaves the value list empty.
	 */
	protected void queryValueList() {
		try (OlapConnection conn = getConnection(getConnectionName());
				OlapStatement stmt = conn.createStatement()) {
			CellSet set = stmt.executeOlapQuery(getMdxStatement());
			if (isCustomMdx()) {
				dealValueListWithCustom(set);
			} else {
				dealValueList(set);
			}
		} catch (Exception e) {
			// Only the message is logged and nothing is rethrown, so valueList keeps the rows it
			// already held plus any appended before the exception.
			FRLogger.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * 处理values的值
	 */
	protected void dealValueList(CellSet cellSet){
			// An empty ROWS axis gives an empty column list and zero columns; valueList is left as
			// it was.
			if(((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().isEmpty()) {
				colList = new ArrayList<String>();
				this.columnNum = 0;
				return;
			}
			//行维度的大小：
			int rowPartNum = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0).getMembers().size();
			//列轴成员数
			int columnNum = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositionCount();
			
			//得到列轴成员名
			colList = this.getColAxeNames(cellSet, this.axisColumn);
			//得到前面成员名
			String[] rowAxesNames = this.getRowAxeNames(cellSet, rowPartNum);
			//得到行轴成员名
			this.dealColumnName(colList, rowAxesNames);
			//取总列数
			this.columnNum = rowPartNum + columnNum;
			//得到Member值
			List<String[]> memberList = this.getRowAxeDatas(cellSet, rowPartNum);
			
			//内层遍历   行轴Memeber
			for (Position positionRow : ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions()) {
				Object[] values = new Object[this.columnNum]; 
				//设置行维度的值
				for(int i=0; i<rowPartNum; i++){
					// memberList is looked up by getOrdinal, which matches its list order because
					// getRowAxeDatas walked the same position list to build it.
					values[i] = memberList.get(positionRow.getOrdinal())[i];
				}
				//统计指标单元格
				for (Position positionColumn : ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions()) {
					// Each cell goes after the row-name block: column ordinal 2 with rowPartNum 2
					// lands at index 4.
					values[positionColumn.getOrdinal() + rowPartNum] = cellSet.getCell(positionColumn, positionRow).getValue(); 
				}
				valueList.add(values);
			}
	}
	
	/**
	 * 自定义查询处理valueList, 坐标轴的所有dm都放在数组中，且当维度大小小于1时，说明坐标轴上包含度量值
	 */
	protected void dealValueListWithCustom(CellSet cellSet) {
		//行维度的大小 
		String[] rowAxesDMNames = this.getDimensionNames(cellSet, this.axisRows);
		//列维度的大小 
		String[] columnAxesDMNames = this.getDimensionNames(cellSet, this.axisColumn);
		//列维度大小
		int columnAxesDMLength = columnAxesDMNames.length;
		//行维度大小
		int rowAxesDMLength = rowAxesDMNames.length;;
		//得到行轴来那么名
		this.dealColumnName(colList, rowAxesDMNames);
		//得到总列数
		this.columnNum = rowAxesDMLength + columnAxesDMLength;
		// By this point colList holds the row dimension names followed by the column dimension
		// names. The COLUMNS call to getDimensionNames (axis 0) replaced colList, then
		// dealColumnName prepended the row names, and columnNum is their combined count. If either
		// axis has no positions, the method stops here with names but no rows.
		if(((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().isEmpty()
				|| ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().isEmpty()) {
			return;
		}
		//取出列轴中的第一个位置作为判断列轴用
		Position	columnPosition = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(0);
		//取出行周中的第一个位置作为判断行轴用
		Position rowPosition = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0);
		
		// The first row and column positions decide the layout for the whole result: measures on
		// ROWS, column positions with several members, or neither.
		boolean rowAxesIncludeMeasure = this.isRowMemberIncludeMeasure(cellSet, rowAxesDMLength, columnAxesDMLength);
		boolean containMeasure = false;
		if(!rowAxesIncludeMeasure) {
			// Set only when ROWS carry no measure, so at most one of the two special layouts
			// applies. It is true when the first column position has more than one member.
			containMeasure = (columnPosition.getMembers().size()>1)?true:false;
		}
		boolean includeOnlyMeasure = true;
		if(rowAxesIncludeMeasure) {
			// With measures on ROWS, a first row position of exactly one member selects the
			// transposed layout of dealValuelistRowAxisIncludeOnlyMe; more members select one of
			// the grouped layouts.
			includeOnlyMeasure = (rowPosition.getMembers().size()==1)?true:false;
		}
		
		
		//外层遍历
		for (Position rowAxesMember : ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions()) {
			//判断行轴是否包含dm,
			Object[] values = new Object[this.columnNum];
			if(containMeasure) {
				// The helpers append their own rows for the current row position, and the continue
				// below drops the local values array. A first column member with at most two
				// dot-separated parts in its unique name selects the block-interleaved reader; any
				// other selects the consecutive-group reader.
				String name = columnPosition.getMembers().get(0).getUniqueName();
				//需要判断dm在成员中的第一列
				if(this.isMeasureFirst(name)) {
					this.dealValuelistColAxisIncludeDm(rowAxesMember, cellSet, rowAxesDMLength);
				} else {
					this.dealValueIncludeDmFirst(rowAxesMember, cellSet, rowAxesDMLength);
				}
			} else {
				
				//取有值的列轴
				for (Position columnAxesMember : ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions()) {
					//当行轴包含dm时，有两种情况，只有name： json
					if(rowAxesIncludeMeasure) {
						// Each helper in this branch reads the ROWS axis itself and appends rows
						// for the current column position, so the outer loop ends after its first
						// pass.
						if(includeOnlyMeasure) {
							this.dealValuelistRowAxisIncludeOnlyMe(columnAxesMember, cellSet, rowAxesDMLength);
						} else {
							//判断dm在第一列还是后面
							rowPosition = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0);
							// Same two-part rule as for columns: a measure-like first row member
							// selects block-interleaved reading, anything else selects consecutive
							// groups.
							if(this.isMeasureFirst(rowPosition.getMembers().get(0).getUniqueName())) {
								this.dealValuelistRowAxisIncludMeAndDm(columnAxesMember, cellSet, rowAxesDMLength);
							} else {
								this.dealValueIncludeMeAndDmFirst(columnAxesMember, cellSet, rowAxesDMLength);
							}
						}
					} else {
						Cell cell = cellSet.getCell(columnAxesMember, rowAxesMember);
						// Plain layout: this column's cell goes after the row-dimension block, at
						// column ordinal plus rowAxesDMLength.
						values[columnAxesMember.getOrdinal() + rowAxesDMLength] = cell.getValue();
					}
				}
				
			}
			
			// The helpers have already covered every row position. Without this break, their rows
			// would be appended once per row position.
			if(rowAxesIncludeMeasure) {
				break;
			}
			if(containMeasure) {
				continue;
			}
			// Row member names fill the slots from index 0 in member order.
			for(int i=0; i<rowAxesMember.getMembers().size(); i++) {
				values[i] = rowAxesMember.getMembers().get(i).getName();
			}
			this.valueList.add(values);
		}
		
	}
	
	/**
	 * 
	 * 自定义查询,       行轴中只有一个 me, json数据结构xmla.json     5
	 */
	private void dealValuelistRowAxisIncludeOnlyMe(Position ColAxeMember, CellSet cellSet, int rowAxesDMLength) {
		// Appends one output row per column position. Its member names go after the first
		// rowAxesDMLength slots, and each ROWS position puts its cell at the index of its own
		// ordinal, so the ROWS positions become columns.
		Object[] values = new Object[this.columnNum]; 
		//首先塞上列轴成员值
		for(int i=0; i<ColAxeMember.getMembers().size(); i++) {
			values[i+rowAxesDMLength] = ColAxeMember.getMembers().get(i).getName();
		}
		for (Position rowAxesMember : ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions()) {
			Cell cell = cellSet.getCell(ColAxeMember, rowAxesMember);
			values[rowAxesMember.getOrdinal()] = cell.getValue();
		}
		this.valueList.add(values);
	}

	/**
	 * 自定义查询     行轴中只有成员me       dm    def
	 */
	private void dealValuelistRowAxisIncludMeAndDm(Position colAxeMember, CellSet cellSet, int rowAxesDMLength) {
		//行轴存在几个维度后
		int firstNotDmLength = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0).getMembers().size();
		//f=(1~6,1)[1][2],(1~6,2)[1][3]
		//def1, def2...def6
		int rowAxeLength = Math.max(1, (((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositionCount()/(rowAxesDMLength-firstNotDmLength+1)));
		// ROWS positions are read as k = rowAxesDMLength - firstNotDmLength + 1 equal blocks of
		// rowAxeLength positions each (position count / k, at least 1), and output row i takes
		// position i from every block. Example: rowAxesDMLength 3 and two members per position
		// give k = 2; with 6 positions, rowAxeLength is 3, so row 1 reads positions 1 and 4.
		for(int i=0; i<rowAxeLength; i++) {
			Object[] values = new Object[this.columnNum]; 
			//首先塞上列轴成员值
			for(int j=0; j<colAxeMember.getMembers().size(); j++) {
				values[j+rowAxesDMLength] = colAxeMember.getMembers().get(j).getName();
			}
			//取行值
			Position rowAxeMember = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(i);
			Cell cell = cellSet.getCell(colAxeMember, rowAxeMember);
			// A member whose unique name has more than two dot parts is written as its name; any
			// other member, which is measure-like per isMeasureFirst, is replaced by this
			// position's cell value.
			for(int firstIndex = 0; firstIndex < firstNotDmLength ;firstIndex ++) {
				//dm位置判断
				if(rowAxeMember.getMembers().get(firstIndex).getUniqueName().split("\\.").length > 2) {
					values[firstIndex] = rowAxeMember.getMembers().get(firstIndex).getName();
				} else {
					values[firstIndex] = cell.getValue();
				}
			}
			for(int j=1; j<rowAxesDMLength-firstNotDmLength+1; j++) {
				// Block j places its value at index firstNotDmLength - 1 + j, just after the slots
				// filled from the first block; in the example above, position 4 lands at index 2.
				Position rMember = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(i + rowAxeLength*(j));
				Cell rCell = cellSet.getCell(colAxeMember, rMember);
				values[firstNotDmLength-1+j] = rCell.getValue();
			}
			this.valueList.add(values);
		}
	}
	
	/**
	 * 自定义查询    行轴      me dm    metm
	 */
	private void dealValueIncludeMeAndDmFirst(Position colAxeMember,CellSet cellSet,  int rowAxesDMLength) {
		//行轴存在几个维度后
		int firstNotDmLength = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0).getMembers().size();
		//f=(1~6,1)[1][2],(1~6,2)[1][4]
		//def1,tm1;def2,tm2
		for(int i=0; i<((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositionCount(); i=i+(rowAxesDMLength-firstNotDmLength+1)) {
			// Here the k = rowAxesDMLength - firstNotDmLength + 1 positions of one output row are
			// adjacent, so i steps by k. With k = 2, positions 0 and 1 form the first row and
			// positions 2 and 3 the second.
			Object[] values = new Object[this.columnNum]; 
			//首先塞上列轴的从col名
			for(int j=0; j<colAxeMember.getMembers().size(); j++) {
				values[j+rowAxesDMLength] = colAxeMember.getMembers().get(j).getName();
			}
			//取行轴固定值
			Position rowAxeMember = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(i);
			Cell cell = cellSet.getCell(colAxeMember, rowAxeMember);
			// All members of the group's first position except the last become names. Slot
			// firstNotDmLength - 1 takes that position's cell value, and the next k - 1 positions
			// fill the slots after it.
			for(int firstIndex = 0; firstIndex < firstNotDmLength-1 ;firstIndex ++) {
				values[firstIndex] = rowAxeMember.getMembers().get(firstIndex).getName();
			}
			values[firstNotDmLength-1] = cell.getValue();
			for(int j=1; j<rowAxesDMLength-firstNotDmLength+1; j++) {
				Position rMember = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(i+j);
				Cell rCell = cellSet.getCell(colAxeMember, rMember);
				values[firstNotDmLength-1+j] = rCell.getValue();
			}
			
			this.valueList.add(values);
		}
		
	}

	/**
	 *自定义查询    列轴      me-user-d(col)  dm          def1-his-file(col): 1, 2
	 */
	private void dealValuelistColAxisIncludeDm (Position rowAxesMember, CellSet cellSet, int rowAxesDMLength) {
		//总col列数 - 行维度 - 第一个colAxeMember的大小 + 1 = dm的大小 
		int lastNotDmLength = this.columnNum - rowAxesDMLength - ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(0).getMembers().size() + 1;
		// lastNotDmLength is the column dimension count (columnNum minus rowAxesDMLength) minus
		// the member count m of the first column position, plus one. COLUMNS positions are split
		// into that many blocks of colAxeLength. Example: three column dimensions and m = 2 give 2
		// blocks; with 6 positions, output row 0 reads positions 0 and 3.
		int colAxeLength = Math.max(1, ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositionCount()/(lastNotDmLength));
		//第一层循环在列轴中取dm的位值, 取出一个dm指标的大小
		for(int i=0; i<colAxeLength; i++) {
			Object[] values = new Object[this.columnNum];
			//首先塞上行轴的值
			for(int j=0; j<rowAxesMember.getMembers().size(); j++) {
				values[j] = rowAxesMember.getMembers().get(j).getName();
			}
			//取出坐标轴的位置，用于判断坐标轴上是否是dm，假设列轴wei
			Position colAxeMember = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(i);
			Cell cell = cellSet.getCell(colAxeMember, rowAxesMember);
			// A member name with more than two dot parts is copied after the row block; a
			// measure-like member is replaced by this position's cell value.
			for(int firstIndex = 0; firstIndex < colAxeMember.getMembers().size(); firstIndex ++) {
				//先判断是文件还是日期(在这里假设文件是m系列)
				if(colAxeMember.getMembers().get(firstIndex).getUniqueName().split("\\.").length > 2) {
					values[firstIndex+rowAxesDMLength] = colAxeMember.getMembers().get(firstIndex).getName();
				} else {
					values[firstIndex+rowAxesDMLength] = cell.getValue();
				}
			}
			//列轴上剩下的值
			for(int j=1; j<lastNotDmLength; j++) {
				// Block j's value goes at rowAxesDMLength + m + j - 1, right after the m slots
				// taken by the first position.
				Position colMember = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(i+colAxeLength*(j));
				Cell valCell = cellSet.getCell(colMember, rowAxesMember);
				values[rowAxesDMLength+colAxeMember.getMembers().size()+j-1] = valCell.getValue();
			}
			this.valueList.add(values);
		}
	}

	/**
	 * 自定义查询     dm   me   metm
	 */
	private void dealValueIncludeDmFirst(Position rowAxesMember, CellSet cellSet, int rowAxesDMLength) {
		//总col列数 - 行维度 - 第一个colAxeMember的大小(m已经指标) + 1 = dm的大小 
		int periodLength = this.columnNum - rowAxesDMLength - ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(0).getMembers().size() + 1;
		//第一层循环在列轴中取dm的位值, 取出一个dm指标的大小
		for(int i=0; i<((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositionCount(); i=i+periodLength) {
			// Consecutive variant: periodLength adjacent COLUMNS positions make one output row, so
			// i steps by periodLength. The first m - 1 members of the group's first position
			// become names (columnNum - rowAxesDMLength - periodLength equals m - 1). That
			// position's cell takes slot rowAxesDMLength + m - 1, and each following position's
			// cell takes the next slot.
			Object[] values = new Object[this.columnNum];
			//首先塞上行轴的值
			for(int j=0; j<rowAxesMember.getMembers().size(); j++) {
				values[j] = rowAxesMember.getMembers().get(j).getName();
			}
			//取出坐标轴的位置，用于判断坐标轴上是否是dm，假设列轴wei
			Position colAxeMember = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(i);
			Cell cell = cellSet.getCell(colAxeMember, rowAxesMember);
			for(int firstIndex = 0; firstIndex < this.columnNum - rowAxesDMLength - periodLength; firstIndex ++) {
				values[firstIndex+rowAxesDMLength] = colAxeMember.getMembers().get(firstIndex).getName();
			}
			values[rowAxesDMLength+colAxeMember.getMembers().size()-1] = cell.getValue();
			//列轴上剩下的值
			for(int j=1; j<periodLength; j++) {
				Position colMember = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(i+j);
				Cell valCell = cellSet.getCell(colMember, rowAxesMember);
				values[rowAxesDMLength+colAxeMember.getMembers().size()-1+j] = valCell.getValue();
			}
			this.valueList.add(values);
		}
	}
	
	//判断度量值
	private boolean isMeasureFirst(String uname) {
		// Splits on every dot, including dots inside brackets: [Measures].[Sales] gives 2 parts
		// and returns true, while [Time].[2020].[Q1] gives 3 and returns false.
		if(uname.split("\\.").length <= 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * 坐标轴上是否包含度量值：1、两个轴上第一个维度为空，2、在行轴上但不是第一个从几
	 * 
	 * rowUname:[Measures].[还款本金]
	 * rowPosition:rowPosition1, rowPosition2
	 * columnPosition:columnPosition1, columnPosition2
	 *   1、行轴上第一个为空的有两种情况：行轴只有一个成员，列轴会有对应的dm指标集，3 2 5
	 *    1.1行轴一个成员，且uname大小超过2，列轴是一个json集，因此没有重复项， 14
	 *    1.2行轴一个成员，且uname没超过2，列轴是一个创意本来就有重复项1 4 6
	 *   2、行轴有多个重复项，且列轴也需要带有dm三个元素的数据项
	 */
	private boolean isRowMemberIncludeMeasure(CellSet cellSet, int rowAxesDMLength, int colAxesDMLength) {
		Position rowPosition = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions().get(0);
		Position columnPosition = ((CellSetAxis) cellSet.getAxes().get(this.axisColumn)).getPositions().get(0);
		String rowUname = rowPosition.getMembers().get(0).getUniqueName();
		boolean columnIsRNames =  rowPosition.getMembers().size() < rowAxesDMLength && columnPosition.getMembers().size()==colAxesDMLength ? true:false;
		// Precedence groups this as A || (B && C). It is true when the first row position is a
		// single member whose unique name has at most two dot parts. It is also true when that
		// position has several members but fewer than the row dimension count, while the first
		// column position has exactly as many members as there are column dimensions.
		return (rowPosition.getMembers().size() == 1 && rowUname.split("\\.").length <=2) || (rowPosition.getMembers().size() > 1) &&  columnIsRNames;
	}
	
	/**
	 * 依次获得坐标轴维度名::axesIndex=0:行坐标轴上所有维度名（不能重复）；axesIndex=1:列坐标轴上所有维度名（不能重复）
	 */
	private String[] getDimensionNames(CellSet cellSet, int axesIndex) {
		List<Position> positions = ((CellSetAxis) cellSet.getAxes().get(axesIndex)).getPositions();
		List<String> dimensionList = new ArrayList<String>();
		for(Position position : positions) {
			for(int i=0; i<position.getMembers().size(); i++ ){
				String dmName = this.getDimensionName(position.getMembers().get(i).getUniqueName());
				// Names keep their first-seen order across all positions and members, and each
				// appears once.
				if(dimensionList.indexOf(dmName) == -1 ) {
					dimensionList.add(dmName);
				}
			}
		}
		// For axis index 0, which is the COLUMNS axis under this class's axis fields, colList
		// becomes this very list, and dealColumnName later extends it. The array returned below is
		// a separate copy and does not change.
		if(axesIndex == 0){
			colList = dimensionList;
		}
		String[] aNames = (String[])(dimensionList.toArray(new String[dimensionList.size()]));
		return aNames;
	}
	
	/**
	 * 获得列坐标轴名
	 * @param cellSet CellSet
	 * @return 列坐标轴名列表
	 */
	protected List<String> getColAxeNames(CellSet cellSet, int axesIndex){
		List<Position> positions = ((CellSetAxis) cellSet.getAxes().get(axesIndex)).getPositions();
		List<String> aNames = new ArrayList<String>();
		for (Position position : positions) {
			// Only the first member's name is taken, and duplicate names across positions are kept
			// as separate entries.
			aNames.add(position.getMembers().get(0).getName());
		}
		return aNames;
    }
	
	/**
	 * 依次获得每个行坐标轴上维度名对应的成员名列表
	 * @param cellSet CellSet
	 * @return 每个行位置的成员名数组列表
	 */
	protected List<String[]> getRowAxeDatas(CellSet cellSet, int rowPartNum) {
		List<Position> positions = ((CellSetAxis) cellSet.getAxes().get(this.axisRows)).getPositions();
		List<String[]> aNameList = new ArrayList<String[]>(); 
		for(Position position : positions) {
			String[] aName = new String[rowPartNum];
			for(int i=0; i<rowPartNum; i++) {
				String leveName = "";
				// Each array has exactly rowPartNum entries: missing members become empty strings
				// and members beyond rowPartNum are dropped.
				if(i < position.getMembers().size()) {
					leveName = position.getMembers().get(i).getName();
				}
				aName[i] = leveName;
			}
			aNameList.add(aName);
		}
		return aNameList;
	}
	
	/**
	 * 获得行坐标轴名
	 * @param cellSet CellSet
	 * @param rowPartNum 行维度大小
	 * @return 行坐标轴名
	 */
	protected abstract String[] getRowAxeNames(CellSet cellSet, int rowPartNum) ;
	
	/**
	 * 获得Member被展开的维度名
	 * @param dimensionUniqueName 维度全名
	 * @return 维度名
	 */
	protected abstract String getDimensionName(String dimensionUniqueName);

}
