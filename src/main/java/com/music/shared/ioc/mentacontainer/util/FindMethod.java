package com.music.shared.ioc.mentacontainer.util;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class FindMethod {
		/**
		 * Looks up a public method, including inherited ones because getMethods is used, whose
		 * parameters accept the given argument classes. It throws NoSuchMethodException when
		 * nothing matches or when the match is ambiguous.
		 */
		public static Method findMethod(Class<?> targetClass, String methodName,
			Class<?>[] argClasses) throws NoSuchMethodException {
			Method[] allMethods = targetClass.getMethods();
			return findMatchingMethod(allMethods, methodName, argClasses);
		}
		private static Method findMatchingMethod(
			Method[] methods, String methodName, Class<?>[] argClasses)
			throws NoSuchMethodException {
			int numArgs = argClasses.length;
			// Method must have right name and number of arguments
			List<Method> matchingMethods = new LinkedList<Method>();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					Class<?>[] targetTypes = methods[i].getParameterTypes();
					if (targetTypes.length == numArgs) {
						int argIdx = 0;
						// Every parameter type must accept its argument's class. Entries in
						// argClasses must be non-null, and a primitive parameter never accepts a
						// wrapper class.
						while (argIdx < numArgs
								&& targetTypes[argIdx].isAssignableFrom(argClasses[argIdx])) {
							argIdx++;
						}
						// Did we get through all the args
						if (argIdx == numArgs) {
							matchingMethods.add(methods[i]);
						}
					}
				}
			}
			int numFound = matchingMethods.size();
			if (numFound == 0) {
				throw new NoSuchMethodException("No such method: " + methodName);
			} else if (numFound == 1) {
				return matchingMethods.get(0);
			} else {
				// Find the maximally specific method. This is like a most
				// specific constructor from a set of possible constructors
				// given arguments of particular static types.
				int maxMethod = -1; // Index of max method
				for (int i = 0; i < numFound; i++) {
					// Is method at index i always smaller than all others?
					boolean isMax = true;
					Method maxCandidate = matchingMethods.get(i);
					Class<?>[] maxTypes = maxCandidate.getParameterTypes();
					Class<?> declaringClass = maxCandidate.getDeclaringClass();
					for (int j = 0; isMax && j < numFound; j++) {
						if (j != i) {
							Method next = matchingMethods.get(j);
							Class<?>[] nextTypes = next.getParameterTypes();
							// A candidate stays maximal only if every other match is declared in
							// its class or a supertype, and each of that match's parameter types
							// is a supertype of the candidate's.
							if (next.getDeclaringClass().isAssignableFrom(declaringClass)) {
								// lower than or equal to nextMax
								int argIdx = 0;
								while (isMax && argIdx < numArgs) {
									if (nextTypes[argIdx].isAssignableFrom(maxTypes[argIdx])) {
										argIdx++;
									} else {
										// No longer lowest
										isMax = false;
									}
								}
							} else {
								// No longer lowest
								isMax = false;
							}
						}
					}
					if (isMax) {
						// A second maximal candidate is an error, not a tie broken by list order.
						if (maxMethod != -1) {
							throw new NoSuchMethodException(
								"Ambiguous method search - more than one maximally specific method");
						} else {
							maxMethod = i; // Only max - so far
						}
					}
				}
				if (maxMethod != -1) {
					return matchingMethods.get(maxMethod);
				} else {
					// Reached when no candidate dominates: f(Object,String) and f(String,Object)
					// called with two Strings.
					throw new NoSuchMethodException("No maximally specific method.");
				}
			}
		}
}
