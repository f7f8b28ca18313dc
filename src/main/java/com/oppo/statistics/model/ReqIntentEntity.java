/*
 * Pairs an operation code with a strategy string and compares requests by both values.
 */
package com.oppo.statistics.model;

public class ReqIntentEntity {
	private int opCode;
	private String strategy;
	public ReqIntentEntity(int opCode, String strategy){
		this.opCode = opCode;
		this.strategy = strategy;
	}
	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}
	public int getOpCode() {
		return opCode;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	public String getStrategy() {
		return strategy;
	}
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof ReqIntentEntity)) {
			return false;
		} else {
			ReqIntentEntity temp = (ReqIntentEntity) object;
			// Equal only when the op codes match and this strategy is non-null and equal to the
			// other's; a null strategy never matches, not even the same object.
			if (this.opCode == temp.opCode && this.strategy != null && this.strategy.equals(temp.strategy)) {
				return true;
			} else {
				return false;
			}
		}
	}
	@Override
	public int hashCode() {
		return 31 * opCode + (strategy == null ? 0 : strategy.hashCode());
	}

}
